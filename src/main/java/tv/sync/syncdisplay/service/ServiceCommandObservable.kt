/*
 * Contract for registering observers and notifying them of a service command.
 */
package tv.sync.syncdisplay.service

interface ServiceCommandObservable {

    fun addServiceCommandObserver(observer: ServiceCommandObserver)

    fun removeServiceCommandObserver(observer: ServiceCommandObserver)

    fun notifyServiceCommandObserver(command: ServiceCommand?)

}
