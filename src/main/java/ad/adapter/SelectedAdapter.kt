/*
 * Pairs the loaded adapter with its ad response and base ad.
 */
package ad.adapter

import ad.response.AdResponse
import ad.response.SASBaseAd

class SelectedAdapter<T : AdAdapter>(
    val adapter: T,
    val ad: AdResponse,
    val baseAd: SASBaseAd
)
