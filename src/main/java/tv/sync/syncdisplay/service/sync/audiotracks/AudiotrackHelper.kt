/*
 * Stateless helpers for audio tracks. They look a track up by id in a list, test whether its
 * sprite file is on disk, and cut a downloaded sprite byte array into Sample objects tagged with
 * the track id.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudiotrackHelper {

    companion object {

        /**
         * Scans the list in order and returns the first track whose id matches. A null or negative
         * id, or a null list, returns null without scanning.
         */
        fun getAudiotrack(id: Int?, audiotracks: List<Audiotrack>?): Audiotrack? {
            if (id != null && id >= 0 && audiotracks != null) {
                for (audiotrack in audiotracks) {
                    val audioTrackId = audiotrack.audiotrackId

                    if (id != null && audioTrackId == id) {
                        return audiotrack
                    }
                }
            }
            return null
        }

        fun isActive(audiotrack: Audiotrack?, baseFile: File?): Boolean {
            if (audiotrack != null && baseFile != null) {
                // A track counts as active only when its sprite file exists under
                // baseFile/audiotracks/<id>/sprite.ssbin. The file contents are not checked.
                val file = File(baseFile, "audiotracks/${audiotrack.audiotrackId}/sprite.ssbin")

                return file.exists()

            }
            return false
        }

        /**
         * Splits a sprite into samples: a little-endian sample count, then for each
         * sample a 4-byte identifier followed by its data.
         */
        fun getSamples(audiotrackId: Int, sprite: ByteArray?): MutableList<Sample>? {
            if(sprite == null){
                return null
            }
            val inputStream = ByteArrayInputStream(sprite)
            var samples: MutableList<Sample>? = null
            var buffer: ByteArray? = null
            buffer = ByteArray(2)
            inputStream.read(buffer)
            val samplesCount: Short = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort()
            // A zero or negative count returns null. A count whose computed sample size is not
            // positive returns an empty list.
            if (samplesCount > 0) {
                samples = ArrayList(samplesCount.toInt())

                // Every sample is taken to be the same size: the bytes left after the header,
                // divided by the count, minus the 4-byte id. For example, 312 bytes and 3 samples
                // give 104 - 4 = 100 data bytes. Any remainder from the division is never read.
                val sampleSize = (inputStream.available() / samplesCount) - 4
                if (sampleSize > 0) {
                    for (sampleIndex in 1..samplesCount) {
                        val idBuffer = ByteArray(4)
                        inputStream.read(idBuffer)
                        val dataBuffer = ByteArray(sampleSize.toInt())
                        inputStream.read(dataBuffer)
                        // The identifier is built from its four bytes using the platform default
                        // charset.
                        val sample = Sample(dataBuffer.copyOf(), String(idBuffer), audiotrackId)
                        samples.add(sample)
                    }
                }
            }
            return samples
        }

    }



}
