/*
 * Exposes HtmlAdRenderer.setMuted as a Boolean callback for function-typed parameters.
 */
package ad.renderer

internal class MutedFunctionReference(
    private val receiver: HtmlAdRenderer
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        receiver.setMuted(p1)
    }
}
