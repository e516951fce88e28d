package tv.sync.acr

/**
Acr Analyze Audio Chunk
 */
class AcrManager(private var delegate: AcrManagerDelegate? = null) {

    private val acrEngine: AcrAdapter = AcrAdapter()

    /**
    Need Sample rate and channel count of the input audio stream
     */
    fun initEngine(sampleRate: Int, channelCount: Int = 1) {
        // channelCount defaults to 1 when omitted; the sample rate and channel count passed here
        // should match the audio later given to addSample and process.
        acrEngine.initEngine(sampleRate, channelCount)
    }

    /**
    Set the delegate receiving detection results
     */
    fun setDelegate(delegate: AcrManagerDelegate?) {
        this.delegate = delegate
    }

    /**
    Fill acr buffer with data from recorder
     */
    fun addSample(sample: ByteArray): Int {
        return acrEngine.addSample(sample)
    }

    /**
    Process acr buffer and pass the result to the delegate
     */
    fun process(sample: ByteArray) {
        // A new DetectionResult is built on every call. With no delegate set, the result is
        // computed and dropped.
        val data = DetectionResult()
        acrEngine.process(sample, data)
        delegate?.handleAcrData(data)
    }

    fun clearSample() {
        acrEngine.clearSamples()
    }

    fun free() {
        acrEngine.free()
    }

}
