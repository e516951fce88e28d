package tv.sync.syncdisplay.service

/**
 * Called with each service command an observable notifies about.
 */
internal interface ServiceCommandObserver {

    fun onReceiveServiceCommand(command: ServiceCommand)

}
