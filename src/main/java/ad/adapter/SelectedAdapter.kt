package ad.adapter

import ad.response.AdResponse
import ad.response.BaseAd

/**
 * Selection result: the loaded adapter, the response it loaded and the BaseAd built from that
 * response.
 */
class SelectedAdapter<T : AdAdapter>(
    val selectedAdapter: T,
    val selectedAd: AdResponse,
    val selectedBaseAd: BaseAd
)
