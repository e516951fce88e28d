/*
 * Maps the short JSON keys of the older campaign format onto Gson-filled fields and exposes them
 * through the Campaign interface. Id, both update stamps and the audio track are held as strings
 * and parsed on every read, so a blank or non-numeric value throws NumberFormatException from that
 * getter rather than when the JSON is read. Stream has no field here and is always -1.
 */
package tv.sync.syncdisplay.service.sync.campaigns

import com.google.gson.annotations.SerializedName

@Suppress("unused", "EnumEntryName", "PropertyName", "MemberVisibilityCanBePrivate")
@Deprecated("Old format json use with remote service json v1.0")
class CampaignImpl : Campaign {
    @SerializedName("i")
    var id: String = ""

    @SerializedName("n")
    var name: String = ""

    @SerializedName("alu")
    var lastUpdate: String = ""

    @SerializedName("cu")
    var definitionUrl: String = ""

    @SerializedName("clu")
    var contentLastUpdate: String = ""

    @SerializedName("pr")
    var priority: Int = 0

    @SerializedName("pt")
    var pushType: String = ""

    @SerializedName("is")
    var surfaced: Boolean = false

    @SerializedName("ic")
    var appCapped = false

    @SerializedName("ccsm")
    var cappingMaxSurface = 0

    @SerializedName("ccis")
    var cappingIntervalInSeconds = 0

    @SerializedName("ccmdifs")
    var cappingMinDeltaIntervalForSurface = 0

    @SerializedName("ccmspi")
    var cappingMaxSurfacePerInterval = 0

    @SerializedName("pat")
    var pushAudiotrack = ""

    override val campaignId: Int get() {
        return id.toInt()
    }

    override val campaignName: String get() {
        return this.name
    }

    /**
     * Campaign version comes from "alu" and package version from "clu", so the two can change
     * independently.
     */
    override val campaignVersion: Long get() {
        return lastUpdate.toLong()
    }

    override val packageVersion: Long get() {
        return contentLastUpdate.toLong()
    }

    override val isSurfaced: Boolean get() {
        return this.surfaced
    }

    /**
     * The objective counts as reached whenever the feed marks the campaign capped ("ic"), and no
     * print counting happens here.
     */
    override fun objectiveReached(): Boolean {
        return this.appCapped
    }

    override val surfaceType: String get() {
        return pushType
    }

    override val pushAudioTrack: Int get() {
        return pushAudiotrack.toInt()
    }

    override val maxPrints: Int get() {
        return cappingMaxSurface
    }

    override val deltaPrint: Int get() {
        return cappingMinDeltaIntervalForSurface
    }

    override val maxPrintsPerInterval: Int get() {
        return cappingMaxSurfacePerInterval
    }

    override val printInterval: Int get() {
        return cappingIntervalInSeconds
    }

    override val campaignPriority: Int get() {
        return priority
    }

    override val campaignUrl: String get() {
        return definitionUrl
    }

    override val stream: Int get() {
        return -1
    }
}
