package util.tasks

import cancellation.Cancellable

internal abstract class ExecutorBase: TaskExecutor {

  // Clears the task's cancelled flag, then hands it to dispatch if [immediate].
  private fun dispatchInternal(task: Runnable, immediate: Boolean) {
    (task as? Cancellable)?.let { cancellable ->
      try {
        cancellable.setCancelled(false)
      } catch (e: Throwable) {
        // errors are ignored
      }
    }
    if (immediate) try {
      dispatch(task)
    } catch (e: Throwable) {
      // errors are ignored
    }
  }

  /**
   * Never throws, because failures from both setting the flag and dispatching are swallowed.
   */
  override fun post(task: Runnable) {
    dispatchInternal(task, immediate = true)
  }

  override fun postDelayed(task: Runnable, delayMs: Long) {
    dispatchInternal(task, immediate = false)
    // This call is outside the try, so its exceptions reach the caller. tryPostDelayed turns them
    // into false.
    dispatchDelayed(task, delayMs)
  }

  protected abstract fun dispatchDelayed(task: Runnable, delayMs: Long)

  protected abstract fun dispatch(task: Runnable)
}
