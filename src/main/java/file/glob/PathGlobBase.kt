/*
 * Open internal subclass of GlobBase that adds no members.
 */
package file.glob

internal open class PathGlobBase : GlobBase()
