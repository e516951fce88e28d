/*
 * Runs each command asynchronously on the shared service-command executor; a null command produces
 * a task that does nothing.
 */
package tv.sync.syncdisplay.service

import tv.sync.syncdisplay.ThreadManager

internal class ServiceCommandsInvoker {

    @Synchronized
    fun execute(command: ServiceCommand?) {
        ThreadManager.serviceCommand.submit(Runnable {
            command?.executeCommand()
        })
    }

}
