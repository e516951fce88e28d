/*
 * Drives an HTML ad by loading markup into an HtmlAdView and turning the view's callbacks into
 * render events for one ExtendedRenderListener. It registers itself as the view's listener on
 * construction, and load stores the render listener. prepare then takes the HTML either directly
 * from adm or by fetching contentUrl in a coroutine. Injection scripts and the OM SDK script are
 * added before the markup reaches the view. Events fire only while a listener is set, so load must
 * come before prepare for load errors to be seen.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zalnelia.bluestack.http.RequestHelper
import com.zalnelia.bluestack.renderer.AdCreativeSource
import com.zalnelia.bluestack.renderer.AdLoadErrorEvent
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.ExtendedRenderListener
import com.zalnelia.bluestack.renderer.HtmlAdCreativeData
import com.zalnelia.bluestack.renderer.InjectionScriptInjector
import com.zalnelia.bluestack.renderer.OmSettings
import com.zalnelia.bluestack.renderer.SourcedAdCreative
import com.zalnelia.bluestack.sdk.perf.vast.VastView
import com.iab.omid.library.madvertise.ScriptInjector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HtmlAdCreative(
    private val context: Context,
    private val clickThrough: OmSettings?,
    private val htmlAdCreativeData: HtmlAdCreativeData,
    private val htmlAdView: HtmlAdView,
    private val htmlScriptInjector: InjectionScriptInjector = InjectionScriptInjector(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : AdCreative, HtmlAdViewListener {
    /**
     * Set by load and cleared by destroy; every callback checks it, so events outside that window
     * are dropped.
     */
    private var listener: ExtendedRenderListener? = null
    init {
        htmlAdView.setHTMLAdViewListener(this)
    }
    override fun onError(exception: Exception) {
        listener?.onRenderResult(AdLoadErrorEvent(exception, createAdSource()))
    }

    override fun load(adCreativeEventListener: ExtendedRenderListener) {
        listener = adCreativeEventListener
    }

    override fun destroy() {
        // The view is torn down on the main looper one second later, while the listener is cleared
        // at once, so view callbacks during that second reach nobody.
        Handler(Looper.getMainLooper()).postDelayed({
            htmlAdView.destroy()
        },1000)
        listener = null
    }

    override fun getView(): View = htmlAdView.getView()

    /**
     * A missing URL is sent as an empty string.
     */
    override fun onClicked(url: String?) {
        listener?.onRenderResult(ClickEvent(url?:"", createAdSource()))
    }

    override fun onPageReady() {
        listener?.onRenderResult(SourcedAdCreative(createAdSource()))
    }

    private fun createAdSource(): AdCreativeSource {
        // A WebHtmlAdView reports the WebView it currently shows as the source; any other view
        // reports its root view.
        return when (htmlAdView) {
            is WebHtmlAdView -> AdCreativeSource(htmlAdView.getCurrentWebView())
            else -> AdCreativeSource(getView())
        }
    }

    override fun prepare() {
        // Inline markup takes priority, and the URL is fetched only when adm is null. If both are
        // null, nothing loads and no event is sent.
        if (htmlAdCreativeData.adm != null) {
            loadHtml(htmlAdCreativeData.adm!!)
        }else{
            htmlAdCreativeData.contentUrl?.let {
                coroutineScope.launch {
                    // The request runs on the scope's dispatcher, Dispatchers.Default by default,
                    // and on success loadHtml is called from that same coroutine.
                    val result = RequestHelper.execute(it)
                    result.onSuccess {
                        loadHtml(it)
                    }
                    result.onFailure {
                        // The failure is wrapped in a new Exception before being reported as a
                        // load error.
                        listener?.onRenderResult(AdLoadErrorEvent(Exception(it),createAdSource()))
                    }
                }
            }
        }
    }

    private fun loadHtml(html: String) {
        val finalHtml =
            htmlScriptInjector.inject(
                html,
                htmlAdCreativeData.injectionScripts
            )

        // The OM script is read using the scriptUrl from the OM settings. A null or blank script
        // leaves the injected HTML unchanged; otherwise the script content is injected into it.
        val omsdkScript = VastView.readOmScript(context, clickThrough?.scriptUrl)?.let {
            if (it.isNullOrBlank()) finalHtml
            else ScriptInjector.injectScriptContentIntoHtml(it, finalHtml)
        } ?: finalHtml
        // The base URL is the one chosen by AdCreativeModelFactory, which may be null.
        htmlAdView.loadData(htmlAdCreativeData.baseUrl, omsdkScript)
    }
}
