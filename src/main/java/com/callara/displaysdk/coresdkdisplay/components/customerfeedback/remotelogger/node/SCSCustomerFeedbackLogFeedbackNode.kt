/*
 * Builds the JSON payload for a remote log node named "feedback" that carries a numeric id and a
 * message. The init block puts both values into an insertion-ordered map, converts it with
 * SCSUtil.mapToSortedJSONObject, and keeps the result only if it has at least one key. If the
 * conversion throws JSONException, it logs a debug line and jsonObject stays null.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog
import org.json.JSONException
import org.json.JSONObject

internal class SCSCustomerFeedbackLogFeedbackNode(
    private val id: Int,
    private val message: String
) : SCSLogNode() {

    /**
     * Stays null when conversion fails or yields an empty object, so callers of jsonObject must
     * handle a missing node.
     */
    private var jsonNode : JSONObject? = null

    companion object {
        private const val TAG = "SCSCustomerFeedbackLogFeedbackNode"

        private const val KEY_ID = "id"
        private const val KEY_MESSAGE = "message"
    }

    override val name: String
        get() = "feedback"

    override val jsonObject: JSONObject?
        get() = jsonNode

    init {
        val params = LinkedHashMap<String, Any>()
        params[KEY_ID] = id
        params[KEY_MESSAGE] = message
        try {
            val jsonNode = SCSUtil.mapToSortedJSONObject(params)
            if (jsonNode.length() > 0) {
                this.jsonNode = jsonNode
            }
        } catch (e: JSONException) {
            SCSLog.sharedInstance.logDebug(
                TAG,
                "Error while creating the SCSCustomerFeedbackLogFeedbackNode"
            )
        }
    }
}
