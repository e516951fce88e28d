package dsa

/**
 * Whether the advertiser renders the DSA information itself ("adrender").
 */
enum class DsaAdRender(val code: Int) {
    WILL_NOT_RENDER(0),
    WILL_RENDER(1);

    companion object {
        fun fromCode(code: Int): DsaAdRender = values().firstOrNull { it.code == code } ?: WILL_NOT_RENDER
    }
}
