/*
 * Pairs downloaded sprite bytes, possibly null, with their audio track id.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

class SsbinResponseCallback(val audiotrackId: Int, val rawData : ByteArray?){
}
