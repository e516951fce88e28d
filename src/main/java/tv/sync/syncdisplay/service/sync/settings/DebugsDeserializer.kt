package tv.sync.syncdisplay.service.sync.settings

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Keeps the boolean entries of a JSON object; anything else gives no switches.
 */
class DebugsDeserializer : JsonDeserializer<Debugs> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Debugs {
        if (!json.isJsonObject) return Debugs()
        return Debugs(json.asJsonObject.entrySet()
            .filter { it.value.isJsonPrimitive && it.value.asJsonPrimitive.isBoolean }
            .associate { it.key to it.value.asBoolean })
    }
}
