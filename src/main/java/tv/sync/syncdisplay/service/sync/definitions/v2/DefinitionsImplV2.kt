package tv.sync.syncdisplay.service.sync.definitions.v2

import tv.sync.syncdisplay.service.sync.definitions.Definition
import tv.sync.syncdisplay.service.sync.definitions.Definitions

/**
 * @suppress
 * Model used for GSON deserialization of JSON file retrieved from backend.
 */
class DefinitionsImplV2 : Definitions {

    /**
     * Filled from the "packages" key; stays an empty list when the key is absent.
     */
    var packages: List<DefinitionImplV2> = ArrayList()

    /**
     * List of all available definitions retrieved from backend
     *
     * @see DefinitionImplV2
     */
    override
    /**
     * Returns the packages list itself, so it follows any later reassignment of packages.
     */
    val definitions: List<Definition>
        get() = packages
}
