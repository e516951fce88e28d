package zipline

import bridge.CallHandler

/**
 * Tracks [CallHandler]s. Their services are closed when this scope is closed.
 */
public class CallHandlerScope : AutoCloseable {
  private var closed = false
  /**
   * Insertion-ordered and duplicate-free, so services close in the order their handlers were first
   * added.
   */
  private val callHandlers = linkedSetOf<CallHandler>()

  /** Adds [callHandler] to this scope. Fails if the scope is already closed. */
  public fun addCallHandler(callHandler: CallHandler) {
    // Throws IllegalStateException after close, so a late handler cannot escape closing.
    check(!closed)
    callHandlers.add(callHandler)
  }

  /** Removes [callHandler] from this scope. */
  public fun removeCallHandler(callHandler: CallHandler) {
    callHandlers.remove(callHandler)
  }

  public override fun close() {
    if (closed) return
    closed = true

    // Snapshot and clear first, so a close() that calls removeCallHandler does not modify the set
    // being iterated.
    val toClose = callHandlers.toTypedArray()
    callHandlers.clear()

    for (endpoint in toClose) {
      endpoint.service.close()
    }
  }
}
