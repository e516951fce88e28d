/*
 * Holds one tracking adapter's name, priority, adapter and string parameters, and converts it to
 * and from a serialized form through a hand-written serializer. The descriptor fixes four element
 * indices that serialize and deserialize share. serialize always writes name, adapter and params,
 * and writes priority only when it is non-zero or the format asks for defaults. deserialize
 * records the elements it has seen in a bitmask and requires name, adapter and params. equals,
 * hashCode and toString use all four properties.
 */
package com.zalnelia.bluestack.internal.config

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Routes serialization of this class to TrackingAdapterConfigSerializer.
 */
@Serializable(TrackingAdapterConfig.TrackingAdapterConfigSerializer::class)
class TrackingAdapterConfig (
    val name: String,
    val priority: Int = 0,
    val adapter: String,
    val params: Map<String, String>
) {
    /**
     * Compares all four properties, with params compared by map equality, so key order in params
     * does not matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingAdapterConfig) return false

        if (this.name != other.name) return false
        if (this.priority != other.priority) return false
        if (this.adapter != other.adapter) return false
        if (this.params != other.params) return false

        return true
    }

    /**
     * Uses the same four properties as equals, combined in the multiply-by-31 chain.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + adapter.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackingAdapterConfig(name=$name, priority=$priority, adapter=$adapter, params=$params)"
    }


    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    object TrackingAdapterConfigSerializer: KSerializer<TrackingAdapterConfig> {
        /**
         * The string-to-string map serializer for params, created once and shared by both
         * directions.
         */
        private val paramsSerializer = MapSerializer(String.serializer(), String.serializer())

        /**
         * Element order fixes the indices 0 to 3 used in serialize, deserialize and the flags
         * bits; priority is the only optional element.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.zalnelia.bluestack.internal.config.TrackingAdapterConfig") {
            element<String>("name", isOptional = false)
            element<Int>("priority", isOptional = true)
            element<String>("adapter", isOptional = false)
            element<Map<String, String>>("params", isOptional = false)
        }

        override fun serialize(encoder: Encoder, value: TrackingAdapterConfig) {
            encoder.encodeStructure(descriptor) {
                encodeStringElement(descriptor, 0, value.name)
                // priority is omitted when it is 0, its constructor default, unless the format
                // asks for defaults.
                if (shouldEncodeElementDefault(descriptor, 1) || value.priority != 0) {
                    encodeIntElement(descriptor, 1, value.priority)
                }
                encodeStringElement(descriptor, 2, value.adapter)
                encodeSerializableElement(descriptor, 3, paramsSerializer, value.params)
            }
        }

        override fun deserialize(decoder: Decoder): TrackingAdapterConfig {
            val input = decoder.beginStructure(descriptor)
            var flag = true
            var flags = 0

            var name: String? = null
            var priority = 0
            var adapter: String? = null
            var params: Map<String, String>? = null

            // Sequential decoding reads all four elements in order, so 0b1111 marks every element
            // as seen.
            if (input.decodeSequentially()) {
                name = input.decodeStringElement(descriptor, 0)
                priority = input.decodeIntElement(descriptor, 1)
                adapter = input.decodeStringElement(descriptor, 2)
                params = input.decodeSerializableElement(descriptor, 3, paramsSerializer)
                flags = 0b1111
            } else {
                while (flag) {
                    val idx = input.decodeElementIndex(descriptor)

                    when(idx) {
                        0 -> { name = input.decodeStringElement(descriptor, 0); flags = flags.or(0b1) }
                        1 -> { priority = input.decodeIntElement(descriptor, 1); flags = flags.or(0b10) }
                        2 -> { adapter = input.decodeStringElement(descriptor, 2); flags = flags.or(0b100) }
                        // Passes the params read so far to the map serializer as the previous
                        // value.
                        3 -> { params = input.decodeSerializableElement(descriptor, 3, paramsSerializer, params); flags = flags.or(0b1000) }
                        CompositeDecoder.DECODE_DONE -> { flag = false }
                        else -> throw SerializationException("Unknown index $idx")
                    }
                }
            }

            input.endStructure(descriptor)

            // "name", "adapter" and "params" are required
            if ((flags and 0b1101) != 0b1101) {
                // Mask 0b1101 covers bits 0, 2 and 3; for example, input with only name and
                // adapter gives flags 0b0101, and 0b0101 and 0b1101 is 0b0101, so params is
                // reported missing.
                throwMissingFieldException(flags, 0b1101, descriptor)
            }

            // The !! operators hold because the check above guarantees that name, adapter and
            // params were each assigned.
            return TrackingAdapterConfig(
                name = name!!,
                priority = priority,
                adapter = adapter!!,
                params = params!!
            )
        }

    }
}
