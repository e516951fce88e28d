/*
 * Deserializes the old format's package list from the "pkg" key and exposes that same list as the
 * definitions.
 */
package tv.sync.syncdisplay.service.sync.definitions

import com.google.gson.annotations.SerializedName

@Deprecated("Old format json use with remote service json v1.0")
class DefinitionsImpl : Definitions {

    @SerializedName("pkg")
    var packages : MutableList<DefinitionImpl> = mutableListOf()

    override val definitions: List<Definition>
        get() = packages
}
