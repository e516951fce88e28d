package tv.sync.syncdisplay.service.sync.definitions.v2

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 * Model used for GSON deserialization of [DefinitionImplV2].
 */
class VersionsDefinition {

    /**
     * Each version stays -1 when its key is missing from the JSON.
     */
    @SerializedName("zip")
    var versionZip: Long = -1

    @SerializedName("positions")
    var versionPositions: Long = -1

    @SerializedName("externalvars")
    var versionExternalVars: Long = -1
}
