package file.glob

/**
 * Base of the glob helpers; PathGlobBase extends it.
 */
internal open class GlobBase
