/*
 * Maps the short keys of the old JSON definition format onto the Definition interface through Gson
 * field names. Only the popup and extended views can be looked up by type, and the version lookup
 * returns -1 for every type.
 */
package tv.sync.syncdisplay.service.sync.definitions

import com.google.gson.annotations.SerializedName

@Deprecated("Old format json use with remote service json v1.0")
class DefinitionImpl : Definition {

    @SerializedName("ev")
    var externalVars: ExternalVars? = null

    @SerializedName("d")
    var device: String = ""

    @SerializedName("u")
    var url: String = ""

    @SerializedName("pst")
    var viewsDefinitions: ViewsDefinitions = ViewsDefinitions()

    override val definitionTarget: String
        get() = device

    override val definitionUrl: String
        get() = url

    /**
     * Matches against the DefinitionsHelper constants; any other string, such as "banner", yields
     * null.
     */
    override fun getDefinitionView(type: String): ViewDefinition? {
        return when (type) {
            DefinitionsHelper.POPUP_VIEW -> viewsDefinitions.popup
            DefinitionsHelper.EXTENDED_VIEW -> viewsDefinitions.extended
            else -> null
        }
    }

    override val definitionsViews: ViewsDefinitions
        get() = viewsDefinitions

    override val definitionVar: ExternalVars?
        get() = externalVars

    override fun getDefinitionVersion(type: VersionDefinitionsType): Long = -1

}
