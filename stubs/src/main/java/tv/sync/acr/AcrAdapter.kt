// Stand-in for the native ACR engine behind AcrManager: matches 16-bit PCM against the loaded
// samples by normalised cross-correlation, sliding the shorter of the two over the longer one frame by frame.
package tv.sync.acr

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

class AcrAdapter {
    private val samples = LinkedHashMap<Int, ShortArray>()
    private var nextId = 0
    private var channelCount = 1

    fun initEngine(sampleRate: Int, channelCount: Int) {
        this.channelCount = channelCount.coerceAtLeast(1)
    }

    /** Returns the sample's id, or -1 when it holds no audio. */
    @Synchronized
    fun addSample(sample: ByteArray): Int {
        val pcm = mono(sample)
        if (pcm.isEmpty()) return -1
        val id = nextId++
        samples[id] = pcm
        return id
    }

    @Synchronized
    fun process(pcm: ByteArray, result: DetectionResult) {
        val input = mono(pcm)
        result.correlation = 0f
        result.id = -1
        if (input.isEmpty()) return
        for ((id, sample) in samples) {
            val score = bestCorrelation(input, sample)
            if (score > result.correlation) {
                result.correlation = score
                result.id = id
            }
        }
    }

    @Synchronized
    fun clearSamples() {
        samples.clear()
    }

    @Synchronized
    fun free() {
        samples.clear()
    }

    private fun mono(bytes: ByteArray): ShortArray {
        val shorts = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val frames = shorts.remaining() / channelCount
        return ShortArray(frames) { shorts.get(it * channelCount) }
    }

    private fun bestCorrelation(input: ShortArray, sample: ShortArray): Float {
        val (short, long) = if (input.size <= sample.size) input to sample else sample to input
        var best = 0f
        var offset = 0
        while (offset + short.size <= long.size) {
            best = maxOf(best, correlation(short, long, offset))
            offset++
        }
        return best
    }

    private fun correlation(a: ShortArray, b: ShortArray, offset: Int): Float {
        var ab = 0.0
        var aa = 0.0
        var bb = 0.0
        for (i in a.indices) {
            val x = a[i].toDouble()
            val y = b[offset + i].toDouble()
            ab += x * y
            aa += x * x
            bb += y * y
        }
        if (aa == 0.0 || bb == 0.0) return 0f
        return (ab / sqrt(aa * bb)).toFloat().coerceAtLeast(0f)
    }
}
