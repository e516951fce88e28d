// Stand-in for the remote ACR client module. It buffers the PCM it is given and, each time a hash
// duration of audio (configuration "bufferHashDuration", seconds) is buffered, posts its
// configuration with the audio's signature (RMS energy of each 100 ms frame) as JSON to the API
// address, then hands the answer ({"confidence", "metadata"}) to its observers, its numbers read as Doubles.
package tv.sync.remoteacr

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject
import tv.sync.remoteacr.asign.AcrData

class RemoteAcrClient(private val sampleRate: Int, private val channel: Int, private val apiUrl: String) : RemoteAcr {
    private val observers: MutableList<RemoteAcrObserver> = Collections.synchronizedList(mutableListOf())
    private val buffer = ByteArrayOutputStream()
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "remote-acr").apply { isDaemon = true } }
    @Volatile
    private var configuration = JSONObject()

    override fun subscribe(observer: RemoteAcrObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    override fun setConfiguration(configuration: JSONObject) {
        this.configuration = JSONObject(configuration.toString())
    }

    @Synchronized
    override fun processAcr(pcm: ByteArray) {
        buffer.write(pcm)
        val needed = configuration.optInt("bufferHashDuration", 5).coerceAtLeast(1) * sampleRate * channel * 2
        if (buffer.size() >= needed) {
            val audio = buffer.toByteArray()
            buffer.reset()
            val request = JSONObject(configuration.toString()).put("signature", signature(audio))
            sender.execute { send(request) }
        }
    }

    private fun signature(audio: ByteArray): JSONArray {
        val shorts = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val frame = (sampleRate * channel / 10).coerceAtLeast(1)
        val result = JSONArray()
        var start = 0
        while (start + frame <= shorts.limit()) {
            var sum = 0.0
            for (i in start until start + frame) sum += shorts.get(i).toDouble() * shorts.get(i)
            result.put(sqrt(sum / frame).toInt())
            start += frame
        }
        return result
    }

    private fun send(request: JSONObject) {
        try {
            val connection = URL(apiUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(request.toString().toByteArray()) }
            if (connection.responseCode != 200) return
            val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            @Suppress("UNCHECKED_CAST")
            val metadata = Gson().fromJson((answer.optJSONObject("metadata") ?: JSONObject()).toString(), Map::class.java) as Map<String, Any?>
            val data = AcrData(answer.optDouble("confidence", 0.0).toFloat(), metadata)
            observers.toList().forEach { it.onRemoteAcrData(data) }
        } catch (e: Exception) {
            if (RemoteAcrLog.DEBUG_MODE) e.printStackTrace()
        }
    }
}
