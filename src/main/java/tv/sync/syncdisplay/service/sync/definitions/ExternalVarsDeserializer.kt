package tv.sync.syncdisplay.service.sync.definitions

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Reads a JSON object into ExternalVars; anything else gives empty variables.
 */
class ExternalVarsDeserializer : JsonDeserializer<ExternalVars> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): ExternalVars =
        ExternalVars(if (json.isJsonObject) JSONObject(json.toString()) else JSONObject())
}
