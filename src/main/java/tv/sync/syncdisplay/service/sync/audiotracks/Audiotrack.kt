/*
 * Describes one audio track: id, name, sprite binary URL and version, linked campaign ids and
 * profiling flag.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

interface Audiotrack {

    val audiotrackId: Int
    val audiotrackName: String
    val ssbinVersion: Int

    val campaignsVersions: Int

    val campaignIdsAssociated: Array<Int>

    val ssbinUrl: String
    val isProfilingEnabled: Boolean


}
