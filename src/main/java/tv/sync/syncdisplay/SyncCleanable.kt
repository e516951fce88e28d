package tv.sync.syncdisplay

/**
 * Releases what an object holds; it is not used afterwards.
 */
interface SyncCleanable {
    fun destroy()
}
