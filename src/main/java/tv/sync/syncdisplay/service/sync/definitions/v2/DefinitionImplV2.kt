package tv.sync.syncdisplay.service.sync.definitions.v2

import com.google.gson.annotations.SerializedName
import tv.sync.syncdisplay.service.sync.definitions.Definition
import tv.sync.syncdisplay.service.sync.definitions.ExternalVars
import tv.sync.syncdisplay.service.sync.definitions.VersionDefinitionsType
import tv.sync.syncdisplay.service.sync.definitions.ViewDefinition
import tv.sync.syncdisplay.service.sync.definitions.ViewsDefinitions

/**
 * @suppress
 * Definition for one specific target (Smartphone, tv, etc).
 */
class DefinitionImplV2 : Definition {

    /**
     * Nullable because Gson can set null from the JSON; definitionTarget turns null into "".
     */
    var target: String? = ""

    /**
     * The JSON key is "var", which is a Kotlin keyword and so cannot be the property name.
     */
    @SerializedName("var")
    var externalVars: ExternalVars? = null

    var versions: VersionsDefinition = VersionsDefinition()
    var url: DefinitionUrl = DefinitionUrl()
    var view: ViewsDefinitions = ViewsDefinitions()

    /**
     * on which device is target : ios, tv, set-top-box, etc
     */
    override val definitionTarget: String
        get() = target ?: ""

    /**
     * get the current definition version (may be different depending on what part of
     * definition we want : see [VersionDefinitionsType])
     * @param type type of definition we want
     */
    override fun getDefinitionVersion(type: VersionDefinitionsType): Long {
        // Exhaustive over the enum, so a new VersionDefinitionsType value will not compile until
        // it is mapped here.
        return when (type) {
            VersionDefinitionsType.ZIP -> versions.versionZip
            VersionDefinitionsType.POSITIONS -> versions.versionPositions
            VersionDefinitionsType.EXTVARS -> versions.versionExternalVars
        }
    }

    /**
     * get url of the definition zip file
     */
    override val definitionUrl: String
        // A missing or null "zip" entry yields "" rather than null.
        get() = url.zip ?: ""

    /**
     * get the definition of the given view type (popup, extended)
     */
    override fun getDefinitionView(type: String): ViewDefinition? { //NOSONAR
        // Only these two exact lowercase keys match; any other string, including different casing,
        // returns null.
        return when (type) {
            "extendedview" -> view.extended
            "popupview" -> view.popup
            else -> null
        }
    }

    override
    val definitionsViews: ViewsDefinitions?
        get() = view

    /**
     * get external var of the definition
     * @return [ExternalVars] object or else null
     */
    override
    val definitionVar: ExternalVars?
        get() = externalVars
}
