/*
 * Gson-mapped v1 JSON form of an audio track. Short JSON keys fill mutable fields, and the
 * Audiotrack getters adapt those fields.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

import com.google.gson.annotations.SerializedName

/**
 * @deprecated Old format json use with remote service json v1.0
 */
@Deprecated("Old format json use with remote service json v1.0")
class AudiotrackImpl(): Audiotrack {

    @SerializedName("pe")
    var profiling: Boolean = false

    @SerializedName("ti")
    var id: String = ""

    @SerializedName("tn")
    var name: String = ""

    @SerializedName("tlu")
    var lastUpdate: String = ""

    @SerializedName("ac")
    var campaignIds = arrayOf<Int>()

    /**
     * Timetables are parsed but are not exposed through the Audiotrack interface.
     */
    @SerializedName("tt")
    var timetables: List<Timetable>? = ArrayList<Timetable>()

    @SerializedName("ssu")
    var spriteSheetUrl: String = ""

    /**
     * Throws NumberFormatException when the id text is not a decimal Int. ssbinVersion converts
     * lastUpdate the same way.
     */
    override val audiotrackId: Int get() {
        return id.toInt()
    }

    override val audiotrackName: String get() {
        return name
    }

    override val ssbinVersion: Int get() {
        return lastUpdate.toInt()
    }

    /**
     * No field here holds a campaign version, so this always returns -1.
     */
    override val campaignsVersions: Int get() {
        return -1
    }

    override val isProfilingEnabled: Boolean get() {
        return profiling
    }

    override val ssbinUrl: String get() {
        return spriteSheetUrl
    }

    override val campaignIdsAssociated: Array<Int> get() {
        return campaignIds
    }

}
