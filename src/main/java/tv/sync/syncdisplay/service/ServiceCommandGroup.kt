/*
 * Composite command that executes its collected commands in insertion order.
 */
package tv.sync.syncdisplay.service

import java.util.ArrayList
import java.util.Collections

class ServiceCommandGroup : ServiceCommand {

    private val commandGroup = Collections.synchronizedList<ServiceCommand>(ArrayList<ServiceCommand>())

    fun addServiceCommand(command: ServiceCommand?) {
        synchronized(commandGroup) {
            // Null commands are silently skipped.
            command?.let{
                commandGroup.add(it)
            }
        }
    }

    override fun executeCommand() {
        // Iterating a synchronized list needs its lock held, so additions from other threads wait
        // until all commands have run.
        synchronized(commandGroup) {
            for(iterator in commandGroup) {
                iterator.executeCommand()
            }
        }
    }

}
