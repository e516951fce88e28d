/*
 * Drives the customer feedback flow for an ad. A click on the supplied button tells the listener a
 * dialog is about to show, then opens either an intermediate dialog (when metadata is set) or the
 * reason dialog directly. The intermediate dialog leads on to the reason dialog or to a
 * clickthrough built from the URL template and the metadata. Choosing a reason builds a reason
 * item, an ad info item and a FeedbackRequest from the stored CustomerFeedbackInfo and app and
 * device data, and hands them to the remote logger. Setters only store state that is read at click
 * time, so info, metadata, reasons and URL take effect on the next click.
 */
package customerfeedback

import feedbacklogging.RemoteLogger
import N2.FeedbackComponent
import N2.FeedbackRequest
import Q2.UsPrivacyProvider
import app.device.AppUtil
import app.device.DeviceInfo
import app.device.DeviceInfoProvider
import app.device.DisplaySdkInfo
import R2.ReasonCatalog
import app.device.SdkInfo
import app.device.TextSize
import T2.CcpaInfo
import U2.GppInfo
import Y2.TcfInfo
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Suppresses the lint warning for the literal text set on the closed-ad TextView.
 */
@SuppressLint("SetTextI18n")
internal class CustomerFeedbackControllerImpl(
    context: Context,
    private val frameworkVersionString: String,
    private val customerFeedbackRemoteLogger: RemoteLogger,
    customerFeedbackButton: CustomerFeedbackButton,
    private val clickthroughHandler: (String) -> Unit = { _ -> /* ignore clickthrough */ },
    private val coreLibraryInfo: SdkInfo = DisplaySdkInfo.getInstance(),
    private val appUtil: AppUtil = AppUtil.getSharedInstance(context),
    private val deviceInfo: DeviceInfoProvider = DeviceInfo,
    private val customerFeedbackDialogFactory: (Context, List<Reason>, String) -> CustomerFeedbackDialog = { dialogContext, reasons, frameworkString -> createDialog(dialogContext, reasons, frameworkString) },
    private val customerFeedbackIntermediateDialogFactory: (Context, String) -> CustomerFeedbackIntermediateDialog = { dialogContext, frameworkString -> createIntermediateDialog(dialogContext, frameworkString) }
) : CustomerFeedbackController {

    private var listener: CustomerFeedbackController.Listener? = null
    private var info: CustomerFeedbackInfo? = null
    private var metadata: String? = null
    // Each catalog entry becomes one Reason, with the key as id and the value as text, ordered by
    // id. setReasons replaces this list as given, without sorting it.
    private var reasons: List<Reason> = ReasonCatalog.DEFAULT_REASONS.map { Reason(it.key, it.value) }.sortedBy { it.id }.toList()
    // URL template whose "[metadata]" placeholders are filled in on clickthrough; replaced by
    // setUrl.
    private var url = "https://whythisad.example/?data=[metadata]"

    private val buttonView: View = customerFeedbackButton.view
    // Built on the first getView call and reused, so every call returns the same view instance.
    private val closedAdView: View by lazy {
        createClosedAdView(context)
    }

    // The dialog context comes from the button's root view at click time, not from the
    // constructor's context, so dialogs open with the context of the hierarchy the button is
    // currently in.
    init {
        customerFeedbackButton.setClickListener(
            listener = {
                listener?.onCustomerFeedbackDialogShow()
                val context = buttonView.rootView.context
                showDialog(context)
            }
        )
    }

    @OptIn(ExperimentalEncodingApi::class)
    private fun showIntermediateDialog(context: Context) {
        val dialog = customerFeedbackIntermediateDialogFactory(context, frameworkVersionString)

        dialog.setListener(object : CustomerFeedbackIntermediateDialog.Listener {
            // The reason dialog is shown before this dialog is dismissed with false; a
            // clickthrough dismisses it with true instead.
            override fun onFeedbackRequested() {
                showFeedbackDialog(context)
                dialog.dismiss(false)
            }

            override fun onClickthrough() {
                // Every "[metadata]" in url is replaced by the percent-encoded standard Base64
                // encoding of the metadata's UTF-8 bytes, for example "ab" becomes "YWI%3D". The
                // dialog is dismissed whether or not a clickthrough was sent.
                metadata?.let {
                    val encodedMetadata = Base64.encode(
                        it.encodeToByteArray()
                    )
                    clickthroughHandler(url.replace("[metadata]", Uri.encode(encodedMetadata)))
                }
                dialog.dismiss(true)
            }

            // Leaving the intermediate dialog without asking for feedback is reported as dismissed
            // with no reason.
            override fun onDismissed() {
                listener?.onCustomerFeedbackDialogDismissed(false)
            }
        })

        dialog.show()
    }

    private fun showFeedbackDialog(context: Context) {
        val dialog = customerFeedbackDialogFactory(context, reasons, frameworkVersionString)

        dialog.setListener(object : CustomerFeedbackDialog.DialogListener {
            // A null reason means the dialog closed without a choice. Only a non-null reason is
            // sent and reported as provided.
            override fun onReasonSelected(reason: Reason?) {
                var reasonProvided = false

                if (reason != null) {
                    reasonProvided = true
                    sendFeedback(reason)
                }

                listener?.onCustomerFeedbackDialogDismissed(reasonProvided)
            }
        })

        dialog.show()
    }

    private fun sendFeedback(reason: Reason) {
        // With no info set nothing is logged, yet the listener is still told that a reason was
        // provided.
        info?.let { adInfoParser ->
            val reasonItem = J2.ReasonItem(
                id = reason.id,
                reason = reason.text
            )

            val adItem = J2.InfoItem(
                creativeId = adInfoParser.creativeId,
                lineItemId = adInfoParser.lineItemId,
                advertiserId = adInfoParser.advertiserId,
                extRequestId = adInfoParser.extRequestId,
                travisId = adInfoParser.travisId,
                requestId = adInfoParser.requestId,
                sellingAgentId = adInfoParser.sellingAgentId,
                imp3perr = adInfoParser.imp3perr
            )

            // Only the page, format, GDPR and consent values come from the ad info; the other
            // consent fields are fixed defaults, and the US privacy string is read from the shared
            // provider at send time. eventPriority is PRIMARY when the ad is marked primary and
            // SECONDARY otherwise.
            val request = FeedbackRequest(
                impressionId = adInfoParser.impressionId,
                pageId = adInfoParser.pageId,
                formatId = adInfoParser.formatId,
                referer = null,
                srcVersion = coreLibraryInfo.getVersion(),
                appName = appUtil.appName,
                appKeywords = appUtil.appKeywords,
                appBundle = appUtil.bundleId,
                osModel = Build.MODEL,
                osVersion = Build.VERSION.RELEASE,
                gdpr = adInfoParser.gdprData.gdpr,
                consent = adInfoParser.gdprData.consent,
                coppa = "",
                iabConsentString = "",
                gppVersion = GppInfo.GppVersion.GPP_V_UNKNOWN,
                subjectToGpp = false,
                iabGppString = "",
                gdprApplies = false,
                tcfVersion = TcfInfo.TcfVersion.TCF_VERSION_UNKNOWN,
                iabTcfString = "",
                ccpaApplies = false,
                ccpaVersion = CcpaInfo.CcpaVersion.CCPA_VERSION_UNKNOWN,
                usPrivacyString = UsPrivacyProvider.getInstance().usPrivacyString,
                eventPriority = FeedbackRequest.Priority.PRIMARY.takeIf {
                    adInfoParser.isPrimary
                } ?: FeedbackRequest.Priority.SECONDARY,
                hardwareType = deviceInfo.deviceType,
                crashReport = adInfoParser.crashReport,
                errorReport = adInfoParser.errorReport,
                pageUrl = adInfoParser.pageUrl
            )

            // The reason text is the log message, and the three components are passed in the order
            // reason, ad item, request.
            customerFeedbackRemoteLogger.log(
                reason.text,
                listOf<FeedbackComponent>(reasonItem, adItem, request)
            )
        }
    }

    // Metadata alone picks the path. For example, after setMetadata("x") a click opens the
    // intermediate dialog, and after setMetadata(null) it opens the reason list directly.
    private fun showDialog(context: Context) {
        if (metadata != null) {
            showIntermediateDialog(context)
        } else {
            showFeedbackDialog(context)
        }
    }

    // Not part of the controller interface; returns null until setListener has been called.
    fun getListener(): CustomerFeedbackController.Listener? {
        return listener
    }

    override fun setListener(listener: CustomerFeedbackController.Listener) {
        this.listener = listener
    }

    override fun getButton(): View {
        return buttonView
    }

    override fun setInfo(info: CustomerFeedbackInfo) {
        this.info = info
    }

    override fun setMetadata(metadata: String?) {
        this.metadata = metadata
    }

    override fun showButton() {
        // Main.immediate applies the change at once when called on the main thread and posts it
        // otherwise. A fresh scope is created on each call.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            buttonView.visibility = View.VISIBLE
        }
    }

    override fun setReasons(reasons: List<Reason>) {
        this.reasons = reasons
    }

    override fun hideButton() {
        // GONE removes the button from layout as well as hiding it, unlike INVISIBLE.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            buttonView.visibility = View.GONE
        }
    }

    override fun setUrl(url: String) {
        this.url = url
    }

    // Converts the size from dp to whole pixels using the button's display density. For example,
    // 24 dp at density 2.0 gives 48 px, and a fractional result is truncated by toInt. Width and
    // height get the same value, so the button is square.
    override fun setButtonSize(size: TextSize) {
        val displayContext = buttonView.context
        val metrics = displayContext.resources.displayMetrics
        val sizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.dp, metrics).toInt()

        // The layout params are fetched, changed and reassigned on the main thread; reassigning
        // them makes the view request a new layout.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val layoutParams = buttonView.layoutParams
            layoutParams.width = sizeInPx
            layoutParams.height = sizeInPx
            buttonView.layoutParams = layoutParams
        }
    }

    override fun getView(): View {
        return closedAdView
    }

    companion object {
        /**
         * Default dialog factories used when the constructor is not given other ones.
         */
        private fun createDialog(context: Context, reasons: List<Reason>, frameworkString: String): CustomerFeedbackDialog {
            return CustomerFeedbackDialogImpl(context, reasons, frameworkString)
        }

        private fun createIntermediateDialog(context: Context, frameworkString: String): CustomerFeedbackIntermediateDialog {
            return CustomerFeedbackIntermediateDialogImpl(context, frameworkString)
        }

        /**
         * The message is centered horizontally and vertically in a RelativeLayout at 12 sp, so it
         * stays centered whatever size the parent gives the view.
         */
        private fun createClosedAdView(context: Context): RelativeLayout {
            val view = RelativeLayout(context)

            val textView = TextView(context)
            textView.text = "The ad was closed by Example Ads."
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)

            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            view.addView(textView, layoutParams)

            return view
        }
    }
}
