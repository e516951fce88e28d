/*
 * An HtmlAdView whose loading and listener registration do nothing, so no content is shown and no
 * callbacks fire.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.view.View

class NotImplementedHtmlAdView : HtmlAdView {
    override fun loadData(baseUrl: String?, content: String) {
    }

    override fun setHTMLAdViewListener(htmlAdViewListener: HtmlAdViewListener) {
    }

    override fun destroy() {
        TODO("Not yet implemented")
    }

    override fun getView(): View {
        TODO("Not yet implemented")
    }
}
