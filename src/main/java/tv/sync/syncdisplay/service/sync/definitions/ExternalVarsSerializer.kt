/*
 * Gson serializer that turns ExternalVars' org.json object into Gson JSON by reparsing its text.
 * It is the counterpart of ExternalVarsDeserializer.
 */
package tv.sync.syncdisplay.service.sync.definitions

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes the variables as the JSON object they hold.
 */
class ExternalVarsSerializer : JsonSerializer<ExternalVars> {
    /**
     * Going through the text converts org.json's tree into Gson's own tree.
     */
    override fun serialize(src: ExternalVars, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonParser.parseString(src.data.toString())
}
