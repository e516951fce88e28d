package tv.sync.syncdisplay.service.sync.settings

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Debugs carries nothing the SDK reads, so any JSON gives one.
 */
class DebugsDeserializer : JsonDeserializer<Debugs> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Debugs = Debugs()
}
