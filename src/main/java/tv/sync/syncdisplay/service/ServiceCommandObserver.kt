/*
 * Callback for receiving a possibly null service command.
 */
package tv.sync.syncdisplay.service

interface ServiceCommandObserver {

    fun onReceiveServiceCommand(command: ServiceCommand?)

}
