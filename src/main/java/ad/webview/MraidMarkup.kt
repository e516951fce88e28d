/*
 * Builds the HTML that an MRAID ad is loaded with, once, at construction. It adds script tags for
 * mraid.js and the Open Measurement script when the markup lacks them. Content that HtmlDetector
 * does not flag as HTML is wrapped in a minimal page. Quoted mraid.js references are then
 * rewritten to the bridge URL.
 */
package ad.webview

import app.device.HtmlDetector
import config.SdkConfig

class MraidMarkup(
    htmlContent: String,
    extraContent: String?,
    mraidBridgeUrl: String = SdkConfig.getInstance().getMraidBridgeUrl(),
    openMeasurementScriptUrl: String = "https://static.example/sdk/omsdk/1.4.12/omsdk-v1.min.js"
) : MarkupSource {
    private val processedAdMarkup: String

    init {
        var extra = ""
        // Extra content is appended after the ad on its own line, and null or empty adds nothing.
        if (extraContent != null && extraContent.isNotEmpty()) {
            extra = "\n$extraContent"
        }

        // Add the MRAID and Open Measurement scripts unless the markup already references them
        var mraidScript = ""
        // Only an exactly quoted name counts, so src="js/mraid.js" is not seen as present and a
        // tag is still added.
        if (!htmlContent.contains("\"mraid.js\"") && !htmlContent.contains("'mraid.js'")) {
            mraidScript += "<script src=\"mraid.js\"></script>"
        }

        if (!htmlContent.contains("\"$openMeasurementScriptUrl\"") && !htmlContent.contains("'$openMeasurementScriptUrl'")) {
            mraidScript += "<script src=\"$openMeasurementScriptUrl\"></script>"
        }

        if (mraidScript.isNotEmpty()) {
            mraidScript += "\n"
        }

        // Fragments are wrapped in a full HTML document
        val adMarkup = if (HtmlDetector.isHtml(htmlContent)) {
            // For full HTML the tags go in front of the whole document, not inside its head.
            mraidScript + htmlContent + extra
        } else {
            "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>\n" +
                    mraidScript + "</head><body style=\"text-align:center;margin:0\">\n" +
                    htmlContent + extra +
                    "\n</body></html>"
        }

        // Point mraid.js references to the bridge script
        processedAdMarkup = adMarkup
            .replace("\"mraid.js\"", "\"$mraidBridgeUrl\"")
            .replace("'mraid.js'", "'$mraidBridgeUrl'")
    }

    override fun getProcessedMarkup(): String {
        return processedAdMarkup
    }
}
