/*
 * Executor contract where execute means an immediate postDelayed; the try variants turn any
 * throwable into false.
 */
package util.tasks

interface TaskExecutor {

    fun post(task: Runnable)

    fun postDelayed(task: Runnable, delayMs: Long)

    fun execute(task: Runnable) {
        postDelayed(task, 0)
    }

    /**
     * Returns true only if execute returned without throwing.
     */
    fun tryExecute(task: Runnable): Boolean {
        val result = try {
            execute(task)
            true
        } catch (e: Throwable) {
            null
        }
        return result == true
    }

    fun tryPostDelayed(task: Runnable, delayMs: Long): Boolean {
        val result = try {
            postDelayed(task, delayMs)
            true
        } catch (e: Throwable) {
            null
        }
        return result == true
    }

}
