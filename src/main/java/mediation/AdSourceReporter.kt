/*
 * Defines a logger that also reports where an ad came from. Each report is tagged with an
 * AdSourceType, whose integer tag encodes the kind of source.
 */
package mediation

import ad.response.AdFormat
import ad.response.AdPlacement
import app.log.LogEntry
import app.log.Logger2

public interface AdSourceReporter : Logger2 {
    public fun reportSource(
        entry: LogEntry,
        timestamp: Long,
        placement: AdPlacement?,
        format: AdFormat?,
        networkFormat: AdFormat?,
        metadata: Map<String, *>?,
        sourceName: String?,
        type: AdSourceType,
        isTest: Boolean,
    )

    public enum class AdSourceType(
        public val tag: Int,
    ) {
        // Known kinds use tags 0 to 5 and UNKNOWN uses -1.
        NOAD(0),
        DIRECT(1),
        RTB(2),
        MEDIATION(3),
        BIDDING_WIN(4),
        AD_RESPONSE(5),
        UNKNOWN(-1),
        ;

        public companion object Companion {
            // Maps a raw tag value to its type; any unmapped value yields UNKNOWN.
            public fun fromOrdinal(ordinal: Int): AdSourceType =
                when (ordinal) {
                    // Each case mirrors a constant's tag, so decoding any known constant's tag
                    // returns that same constant. -1 is not listed but still reaches UNKNOWN
                    // through the else branch.
                    0 -> NOAD
                    1 -> DIRECT
                    2 -> RTB
                    3 -> MEDIATION
                    4 -> BIDDING_WIN
                    5 -> AD_RESPONSE
                    else -> UNKNOWN
                }
        }
    }
}
