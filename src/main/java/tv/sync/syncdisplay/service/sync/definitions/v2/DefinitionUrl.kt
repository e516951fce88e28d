package tv.sync.syncdisplay.service.sync.definitions.v2

/**
 * @suppress
 * Model used for GSON deserialization of [DefinitionImplV2].
 */
class DefinitionUrl(
        var zip: String? = "",
        @Suppress("UnusedDeclaration") var preview: String = ""
)
