/*
 * One sprite sample: data bytes, identifier from four bytes, and owning track id.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

class Sample(val data: ByteArray, val identifier: String, val audiotrackId: Int) {

    var id = -1

}
