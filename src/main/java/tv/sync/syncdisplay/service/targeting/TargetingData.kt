/*
 * Gson target for the targeting reply, with campaign ids read from "cids" and a list of errors.
 */
package tv.sync.syncdisplay.service.targeting

import com.google.gson.annotations.SerializedName

class TargetingData {
    @SerializedName("cids")
    var campaignIds: ArrayList<Int> = arrayListOf()

    @SerializedName("errors")
    var errors: ArrayList<TargetingError> = arrayListOf()
}
