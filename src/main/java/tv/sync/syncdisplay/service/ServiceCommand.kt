/*
 * A unit of service work run by executeCommand, which takes no arguments.
 */
package tv.sync.syncdisplay.service

interface ServiceCommand {
    fun executeCommand()
}
