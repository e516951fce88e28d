package dsa

/**
 * Whether the publisher renders the DSA information ("pubrender").
 */
enum class DsaPubRender(val code: Int) {
    WILL_NOT_RENDER(0),
    COULD_RENDER(1),
    WILL_RENDER(2);

    companion object {
        fun fromCode(code: Int): DsaPubRender = values().firstOrNull { it.code == code } ?: WILL_NOT_RENDER
    }
}
