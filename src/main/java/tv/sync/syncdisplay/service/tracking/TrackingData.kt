/*
 * Builds one tracking report whose Gson form, keyed by the short SerializedName names, is the body
 * that the tracking service posts. The optional fields start null and are set by the caller. Gson
 * leaves out null fields by default. The remaining fields are fixed when the object is built, from
 * the event type, the clock and SyncInformations lookups.
 */
package tv.sync.syncdisplay.service.tracking

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import tv.sync.syncdisplay.informations.SyncInformations

class TrackingData(event: TrackEvent) {
    @SerializedName("tgr")
    var trigger:String? = null
    @SerializedName("cid")
    var campaignId:Int? = null
    @SerializedName("chid")
    var channelId:Int? = null
    @SerializedName("prid")
    var programId:String? = null
    @SerializedName("prt")
    var programTitle:String? = null
    @SerializedName("atid")
    var audiotrackId:Int? = null
    @SerializedName("mic")
    var mic:Boolean? = null
    @SerializedName("t")
    val event:String = event.type
    @SerializedName("ut")
    val timestamp:Long = System.currentTimeMillis()
    @SerializedName("sid")
    val syncId:String = SyncInformations.getInformation("syncId")?:""
    @SerializedName("did")
    val AdvertisingID:String = SyncInformations.getInformation("advertisingId")?:""
    @SerializedName("aid")
    val appId:String = SyncInformations.getInformation("appId")?:""
    @SerializedName("dt")
    val deviceType:Int = SyncInformations.getInformation("deviceType")?.toInt()?:-1
    @SerializedName("sv")
    val sdkVersion:String = SyncInformations.getInformation("sdk")?:""
    @SerializedName("ov")
    val osVersion:String = SyncInformations.getInformation("osVersion")?:""
    @SerializedName("env")
    val environment:Int = 1

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
