/*
 * Shows one campaign's HTML page in a SyncWebView placed inside a host ViewGroup and reports its
 * lifecycle to observers as DisplayStatus values. display() resets and refills SyncInformations
 * from the trigger and metadata, stores the current campaign state, notifies TO_BE_DISPLAY and
 * then calls openUrl. openUrl sizes the web view from a ViewDefinition and starts a
 * DisplayTimeOut. The page then calls back through handleNativeCall to read variables, publish its
 * status, register a redirect callback or open the extended page. setView must be called before
 * display(), otherwise display() does nothing.
 */
package tv.sync.syncdisplay.display

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.informations.SyncInformations
import tv.sync.syncdisplay.service.sync.campaigns.Campaign
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper
import tv.sync.syncdisplay.service.sync.campaigns.CampaignPushType
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsHelper
import tv.sync.syncdisplay.service.sync.definitions.ViewDefinition
import tv.sync.syncdisplay.service.sync.definitions.ViewsDefinitions
import tv.sync.syncdisplay.service.tracking.Trigger
import tv.sync.syncwebview.ClientOptions
import tv.sync.syncwebview.SyncWebView
import tv.sync.syncwebview.SyncWebViewClientListener
import tv.sync.syncwebview.SyncWebViewHandler
import tv.sync.syncwebview.SyncWebViewManager

class DisplayManager(context: Context, private var accessor: DataAccessor?) :
    AbstractDisplayHandler(),
    SyncWebViewClientListener,
    SyncWebViewHandler,
    DisplayTimeOut.DisplayTimeOutListener {

    /**
     * TO_BE_DISPLAY is sent before opening, OPENED and RTB_NOAD come from the page's publish call,
     * and CLOSED is sent by syncWebViewClosed.
     */
    enum class DisplayState {
        OPENED, CLOSED, TO_BE_DISPLAY, RTB_NOAD
    }

    /**
     * Held weakly, so lookups that need the Context get null once it is collected or cleared by
     * destroy().
     */
    private val context = WeakReference(context)
    private var syncWebView: SyncWebView? = SyncWebViewManager(context)
    /**
     * Set by a catchRedirectLink call; while it is non-null, every redirect is forwarded to the
     * page under this callback id.
     */
    private var catchRedirectCallback: String? = null
    private var currentTrigger: String? = null
    private var currentCampaignId: Int? = null
    private var currentMetadatas: Map<String, Any?>? = null
    private var currentViewsDefinitions: ViewsDefinitions? = null
    private var currentViewDefinition: ViewDefinition? = null
    private var currentUrl: String? = null
    /**
     * Null until setView and again after removeView; display() returns early while it is null.
     */
    private var view: WeakReference<ViewGroup?>? = null
    /**
     * Set to null by destroy(), after which subscribe, unsubscribe and notifyDisplayStatus do
     * nothing.
     */
    private var observers: MutableList<DisplayObserver>? = mutableListOf()
    private var displayTimeOut: DisplayTimeOut? = DisplayTimeOut()

    override fun onPageStarted(url: String?) {
    }

    override fun onPageFinished(url: String?) {
    }

    override fun onNativeHandle(messageData: String?) {
    }

    /**
     * With no args, it returns the whole SyncInformations JSON merged with the campaign
     * definition's data entries, and a data key overwrites a same-named field. With a first arg,
     * the listed device and app keys are read from SyncInformations and any other key from the
     * definition vars. The result is sent back JSON-quoted as the only element of the callback's
     * argument array.
     */
    private fun getExternalVars(args: JSONArray?, callbackId: String?) {
        val context = this.context.get()
        val definition =
            DefinitionsHelper.getDefinition(context, this.accessor?.getDefinitions(currentCampaignId))
        val definitionExternalVars = definition?.definitionVar
        var result: String? = null
        // Elvis binds tighter than the comparison, so null args count as length 0 and take the
        // full-dump branch.
        if (args?.length() ?: 0 <= 0) {
            val obj = JSONObject(SyncInformations.toString())
            val data = definitionExternalVars?.data
            // With no definition data this iterates an empty key set, so only the SyncInformations
            // fields are returned.
            val keys: Iterator<*> = data?.keys() ?: JSONObject().keys()
            for (key in keys) {
                if (key is String)
                    obj.put(key, data?.get(key))
            }
            result = obj.toString()
        } else {
            val firstArg = args!!.getString(0)
            result = when (firstArg) {
                "deviceWidth",
                "deviceHeight",
                "orientation",
                "sdk",
                "IABConsentString",
                "appId",
                -> SyncInformations.getInformation(firstArg)
                else -> definitionExternalVars?.getString(firstArg)
            }
        }

        // When no value is found, the page's callback is not invoked at all.
        if (result != null) {
            this.syncWebView?.evaluateJavascript(
                "SyncCore.nativeCallback(${callbackId}, false, [${JSONObject.quote(result)}])",
                null
            )
        }
    }

    private fun openExtended() {
        // Reuses the stored package path, so ".../popup.html" becomes ".../index.html" and opens
        // in the same container with the extended view definition.
        val extendedUrl = this.currentUrl?.replace("popup.html", "index.html")
        val viewDefinition = this.currentViewsDefinitions?.extended
        val container = this.view?.get()
        openUrl(extendedUrl, viewDefinition, container)
    }

    /**
     * Dispatches on "method", while "args" and "callbackId" are optional; unknown methods are
     * ignored, and a missing "method" throws from getString.
     */
    override fun handleNativeCall(message: JSONObject) {
        val method = message.getString("method")
        val args = if (message.has("args")) message.getJSONArray("args") else null
        val callbackId = if (message.has("callbackId")) message.getString("callbackId") else null
        when (method) {
            DisplayManager.EXTERNAL_VARS_ACTION -> this.getExternalVars(args, callbackId)
            DisplayManager.PUBLISH_ACTION -> {
                val status = args?.getString(0)
                // Either status stops the timeout, because the page has answered; any other status
                // is ignored.
                when (status) {
                    "display" -> {
                        this.displayTimeOut?.stop()
                        this.notifyDisplayStatus(
                            DisplayStatus(
                                DisplayState.OPENED,
                                this.currentCampaignId,
                                this.currentTrigger,
                                this.currentMetadatas
                            )
                        )
                    }
                    "rtb_noad" -> {
                        this.displayTimeOut?.stop()
                        this.notifyDisplayStatus(
                            DisplayStatus(
                                DisplayState.RTB_NOAD,
                                this.currentCampaignId,
                                this.currentTrigger,
                                this.currentMetadatas
                            )
                        )
                    }
                }
            }
            DisplayManager.CATCH_REDIRECT -> {
                // A later call replaces the stored id, and a call without callbackId clears it,
                // which stops redirect forwarding.
                this.catchRedirectCallback = if (message.has("callbackId")) message.getString("callbackId") else null
            }
            DisplayManager.OPEN_EXTENDED -> this.openExtended()
        }
    }

    override fun syncWebViewClosed() {
        this.notifyDisplayStatus(
            DisplayStatus(
                DisplayState.CLOSED,
                this.currentCampaignId,
                this.currentTrigger,
                this.currentMetadatas
            )
        )
        // The id is cleared only after observers get CLOSED, so the status still carries the
        // campaign; later externalVars lookups use a null id.
        this.currentCampaignId = null
    }

    private fun getDimension(dim: Int, containerSize: Int) : Int {
        return DefinitionsHelper.getDimension(dim, containerSize)
    }

    /**
     * Each checkNotNull throws IllegalStateException on a null argument; the catch reports CLOSED
     * without starting the timeout or opening anything.
     */
    private fun openUrl(url: String?, viewDefinition: ViewDefinition?, container: ViewGroup?) {
        try {
            val u = checkNotNull(url)
            val vd = checkNotNull(viewDefinition)
            checkNotNull(container)
            this.currentViewDefinition = vd

            // Uses the current view's height, or minus the container's y when the view reference
            // is gone; for example, a view 1080 high gives 1080.
            val currentContainer = this.view?.get()?.height ?: (0 - container.y.toInt())

            // Each ViewDefinition value is resolved against a container size: x and w against the
            // width, h against the height minus y, e.g. 1080 - 80 = 1000.
            val y = this.getDimension(vd.y, currentContainer)
            val x = this.getDimension(vd.x, container.width)
            val w = this.getDimension(vd.w, container.width)
            val h = this.getDimension(vd.h, (container.height - container.y).toInt())
            // Appends a random value and a native flag, e.g. "...popup.html?r=0.42&native=true",
            // so each open requests a distinct URL.
            val urlToOpen = u + "?r=" + (Math.random()).toString() + "&native=true"

            val clientOptions = ClientOptions.Builder()
                .shouldIntercept(true)
                .filesToInjectJs(arrayOf("popup.html", "index.html"))
                .build()

            // Started before opening; if the page never publishes "display" or "rtb_noad",
            // onDisplayTimeOut closes the web view.
            this.displayTimeOut?.start(this)
            this.syncWebView?.open(
                urlToOpen, container, y, x, w, h, false, this, clientOptions
            )

        } catch (exception: IllegalStateException) {
            this.syncWebViewClosed()
        }
    }

    /**
     * Synchronized on this instance, so overlapping display calls do not interleave their state
     * updates.
     */
    @Synchronized
    override fun display(
        campaigns: List<Campaign>?,
        trigger: String?,
        metadatas: Map<String, Any?>?
    ) {
        if (campaigns.isNullOrEmpty() || this.view == null)
            return

        // RESET SyncInformations values
        SyncInformations.updateInformation("pushType", null)
        SyncInformations.updateInformation("channelId", null)
        SyncInformations.updateInformation("programId", null)
        SyncInformations.updateInformation("programTitle", null)
        SyncInformations.updateInformation("trackId", null)

        // Only the first campaign in the list is shown.
        val campaign = campaigns[0]
        // The metadata track id wins unless it is absent, or is -1 while the campaign has a real
        // one: null→push value, -1 with push 3→3, 5→5, -1 with -1→-1. The value must be an Int or
        // null, or the cast throws.
        val audioId = metadatas?.get("audiotrackId") as Int?
        val pushAudio = campaign.pushAudioTrack
        val audiotrackId = if (audioId == null || (audioId == -1 && pushAudio != -1)) pushAudio else audioId

        SyncInformations.updateInformation("campaignId", campaign.campaignId)
        SyncInformations.updateInformation("trigger", trigger ?: "")

        // UPDATE CHANNEL/TRACK IDS
        if (trigger == Trigger.PUSH.type) {
            // A push always sets the track id and surface type, and sets the channel only for TVA
            // surfaces.
            SyncInformations.updateInformation("trackId", audiotrackId)
            SyncInformations.updateInformation("pushType", campaign.surfaceType)

            if (CampaignPushType.TVA.isEqual(campaign.surfaceType))
                SyncInformations.updateInformation("channelId", campaign.stream)

        } else if (trigger == Trigger.ACR.type) {
            SyncInformations.updateInformation("trackId", audiotrackId)
        } else if (trigger == Trigger.REMOTE_ACR.type) {
            // The channel id is expected as a Double and truncated, e.g. 12.0 becomes 12.
            val channelId = (metadatas?.get("channelId") as Double?)?.toInt()
            SyncInformations.updateInformation("channelId", channelId)
            SyncInformations.updateInformation("programId", metadatas?.get("programId") as String?)
            SyncInformations.updateInformation("programTitle", metadatas?.get("programTitle") as String?)
        }

        // SETUP DIALOG
        val path = CampaignHelper.getPath(Utils.getSyncFile(this.context.get()), campaign.campaignId)
        val context = this.context.get()
        val definition =
            DefinitionsHelper.getDefinition(context, this.accessor?.getDefinitions(campaign.campaignId))
        val viewsDefinitions = definition?.definitionsViews
        val externalVars = definition?.definitionVar

        // Stored before opening so that later page calls and status notifications refer to this
        // campaign.
        this.currentViewsDefinitions = viewsDefinitions
        this.currentCampaignId = campaign.campaignId
        this.currentTrigger = trigger
        this.currentMetadatas = metadatas
        this.currentUrl = path

        // The definition var "visibility" set to "hidden" hides the web view; any other value or
        // no definition shows it.
        if (externalVars != null && externalVars.getString("visibility") == "hidden")
            this.syncWebView?.hide()
        else
            this.syncWebView?.show()

        this.syncWebView?.addWebViewClientListener(this)
        this.notifyDisplayStatus(
            DisplayStatus(
                DisplayState.TO_BE_DISPLAY,
                this.currentCampaignId,
                this.currentTrigger,
                this.currentMetadatas
            )
        )

        // The popup definition is opened first, and openExtended later switches to the extended
        // one.
        this.openUrl(this.currentUrl, this.currentViewsDefinitions?.popup, this.view?.get())
    }

    override fun setView(view: ViewGroup?) {
        // A null view still yields a non-null reference, so display() proceeds and openUrl then
        // reports CLOSED because the container is missing.
        this.view = WeakReference(view)
    }

    override fun removeView() {
        this.view = null
        this.close()
    }

    override fun close() {
        this.syncWebView?.close()
    }

    override fun onRedirect(redirect: String?) {
        if (this.catchRedirectCallback != null) {
            this.syncWebView?.evaluateJavascript(
                "SyncCore.nativeCallback(${this.catchRedirectCallback}, false, [${JSONObject.quote(redirect.toString())}])",
                null
            )
        }
    }

    override fun configurationChanged(config: Configuration) {
        this.syncWebView?.configurationChange(config)
    }

    /**
     * close() runs first while the web view still exists; the references are dropped afterwards,
     * so later calls on this instance do nothing.
     */
    override fun destroy() {
        this.close()
        this.observers?.clear()
        this.observers = null
        this.context.clear()
        this.syncWebView = null
        this.currentViewDefinition = null
        this.currentViewsDefinitions = null
        this.displayTimeOut?.stop()
        this.displayTimeOut = null
        super.destroy()
    }

    override fun subscribe(observer: DisplayObserver?) {
        // Ignores null and duplicate observers, so each observer is notified at most once per
        // status.
        if (observer == null || this.observers?.contains(observer) == true)
            return
        this.observers?.add(observer)
    }

    override fun unsubscribe(observer: DisplayObserver?) {
        if (observer == null || this.observers?.contains(observer) != true)
            return
        this.observers?.remove(observer)
    }

    override fun notifyDisplayStatus(displayStatus: DisplayStatus?) {
        // Observers are called synchronously, in subscription order, on the caller's thread.
        this.observers?.forEach {
            it.onDisplayStatus(displayStatus)
        }
    }

    override fun onDisplayTimeOut() {
        this.close()
    }

    /**
     * Values of the "method" field matched by handleNativeCall.
     */
    companion object {
        const val EXTERNAL_VARS_ACTION = "externalVars"
        const val PUBLISH_ACTION = "publish"
        const val CATCH_REDIRECT = "catchRedirectLink"
        const val OPEN_EXTENDED = "openExtended"
    }
}
