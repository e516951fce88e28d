/*
 * Campaign and sprite binary version numbers of a v2 track, both defaulting to -1.
 */
package tv.sync.syncdisplay.service.sync.audiotracks.v2

class AudiotrackVersion(var campaigns: Int = -1, var bin: Int = -1){


}
