package tv.sync.syncdisplay.service.sync.campaigns

import com.google.gson.annotations.SerializedName

/**
 * Gson model with short JSON keys. Ids and versions arrive as strings and are parsed on every
 * getter call.
 */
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

    /**
     * Throws NumberFormatException unless id holds an integer, including for the empty default.
     */
    override fun getCampaignId(): Int {
        return id.toInt()
    }

    override fun getCampaignName(): String {
        return this.name
    }

    /**
     * Throws NumberFormatException unless lastUpdate holds a number, so the empty default fails.
     */
    override fun getCampaignVersion(): Long {
        return lastUpdate.toLong()
    }

    override fun getPackageVersion(): Long {
        return contentLastUpdate.toLong()
    }

    override fun isSurfaced(): Boolean {
        return this.surfaced
    }

    /**
     * A capped campaign is reported as having reached its objective.
     */
    override fun objectiveReached(): Boolean {
        return this.appCapped
    }

    override fun getSurfaceType(): String {
        return pushType
    }

    /**
     * The empty default for pushAudiotrack throws NumberFormatException here.
     */
    override fun getPushAudioTrack(): Int {
        return pushAudiotrack.toInt()
    }

    override fun getMaxPrints(): Int {
        return cappingMaxSurface
    }

    override fun getDeltaPrint(): Int {
        return cappingMinDeltaIntervalForSurface
    }

    override fun getMaxPrintsPerInterval(): Int {
        return cappingMaxSurfacePerInterval
    }

    override fun getPrintInterval(): Int {
        return cappingIntervalInSeconds
    }

    override fun getCampaignPriority(): Int {
        return priority
    }

    override fun getCampaignUrl(): String {
        return definitionUrl
    }

    /**
     * This format carries no stream, so it always returns -1.
     */
    override fun getStream(): Int {
        return -1
    }
}
