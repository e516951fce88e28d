/*
 * Holds one ad request's inputs; timestamp defaults to current epoch milliseconds as text at
 * construction.
 */
package ad.request

import ad.response.AdPlacement
import bidding.Currency2
import targeting.Targeting
import android.location.Location

class AdRequestInfo(
    val adPlacement: AdPlacement,
    val targeting: Targeting?,
    val location: Location? = null,
    val consent: Currency2? = null,
    val timestamp: String = System.currentTimeMillis().toString(),
)
