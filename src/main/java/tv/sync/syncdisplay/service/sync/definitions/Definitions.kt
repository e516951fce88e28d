package tv.sync.syncdisplay.service.sync.definitions

/**
 * Definition response service
 */
interface Definitions {
    /**
     * Available definitions
     */
    val definitions: List<Definition>
}
