package sas.video

import O2.c
import O2.f_2
import R2.A_2
import R2.a_2
import R2.h_2
import Z2.n_2
import t3.l_2
import t3.m_2

/**
 * mediaId defaults to null whenever A_2.d() returns null.
 */
internal class VastEventTracker(
    eventFactory: c,
    private val placementId: String?,
    private val sasLibraryInfo: m_2 = l_2.a,
    private val mediaId: String? = A_2.d()?.let { context ->
        a_2.d(context).a()
    },
) : f_2(eventFactory, HashMap()), VideoEventHandler {
    // Offset in seconds for the numeric event macro, or "-1" when the offset is unknown
    private fun buildNumMacros(offset: Long): Map<String, String> = hashMapOf(
        "num1={[eventValue]}" to if (offset >= 0) (offset / 1000.0).toString() else "-1"
    )

    // Example: currentPosition 2500 puts "2.5" into the macro; any negative position puts "-1".
    override fun trackEvent(videoEvent: h_2, currentPosition: Long) {
        q(videoEvent, buildNumMacros(currentPosition))
    }

    // Built from mediaId, the fixed name "Callara", sasLibraryInfo.e() and placementId; mediaId
    // and placementId may be null.
    override fun o(): Map<String, String> =
        n_2.i(mediaId, "Callara", sasLibraryInfo.e(), placementId)
}
