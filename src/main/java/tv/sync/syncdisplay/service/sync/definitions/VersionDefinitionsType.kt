/*
 * Kinds of versioned definitions: ZIP, POSITIONS and EXTVARS.
 */
package tv.sync.syncdisplay.service.sync.definitions

enum class VersionDefinitionsType {
    ZIP,
    POSITIONS,
    EXTVARS
}
