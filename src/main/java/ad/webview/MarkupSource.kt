/*
 * Supplies ad markup already prepared for loading into a web view.
 */
package ad.webview

interface MarkupSource {
    fun getProcessedMarkup(): String
}
