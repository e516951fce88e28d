/*
 * Holds one placement's settings (an id, capping and timing numbers, refresh rate, keywords and ad
 * servers) and converts it to and from a serialized form through a hand-written serializer. The
 * serializer's descriptor fixes ten element indices that serialize and deserialize both use.
 * serialize always writes id, and writes each other value only when it differs from its
 * constructor default or the format asks for defaults. deserialize records which elements it has
 * seen in a bitmask, and only id is required. equals, hashCode and toString cover all ten
 * properties, and idGroup derives a prefix from id each time it is read.
 */
package com.zalnelia.bluestack.internal.config

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Binds the class to PlacementSerializer, so any serializer lookup for Placement2 uses the manual
 * descriptor and key names below instead of generated ones.
 */
@Serializable(Placement2.PlacementSerializer::class)
class Placement2(
    val id: String,
    val capping: Int = 0,
    val timeoutInMillis: Long = 0,
    val cappingShift: Int = 0,
    val cappingPeriod: Int = 0,
    val cappingPeriodDelay: Int = 0,
    val dailyResetEnabled: Boolean = false,
    val refreshRate: Int = -1,
    val keywords: String = "",
    val adServers: List<AdServer> = listOf()
) {

    // Part of the id before the next '/', ignoring one leading '/'; empty if no such '/' follows.
    val idGroup: String get() {
        return when {
            this.id.isNotEmpty() -> {
                // Only one leading '/' is skipped, so "/" alone and "/news" both give an empty
                // group, and "//a" gives an empty string because the remainder "/a" has '/' at
                // index 0.
                if (this.id.indexOf('/') == 0) {
                    when {
                        this.id.length > 1 -> {
                            val placementWithoutLeadingSlash = this.id.substring(1)
                            if (placementWithoutLeadingSlash.indexOf('/') == -1) {
                                ""
                            } else {
                                // For "/news/home" the remainder is "news/home", its first '/'
                                // sits at index 4, and substring(0, 4) returns "news".
                                placementWithoutLeadingSlash.substring(0, placementWithoutLeadingSlash.indexOf('/'))
                            }
                        }
                        else -> ""
                    }
                } else {
                    if (this.id.indexOf('/') == -1) {
                        ""
                    } else {
                        // With no leading '/', "news/home" gives "news", and an id with no '/' at
                        // all gives an empty group.
                        this.id.substring(0, this.id.indexOf('/'))
                    }
                }
            }
            else -> ""
        }
    }

    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    object PlacementSerializer: KSerializer<Placement2> {
        /**
         * Built once and reused by both serialize and deserialize for element 9.
         */
        private val adServersSerializer = ListSerializer(AdServer.serializer())

        /**
         * Element order defines the indices 0 to 9 used in serialize, deserialize and the flags
         * bitmask, so reordering or inserting elements here must be matched there. The key names
         * are the serialized names: "timeout" for timeoutInMillis, and kebab-case for the others.
         * Only id is marked non-optional.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.zalnelia.bluestack.internal.config.Placement") {
            element<String>("id", isOptional = false)
            element<Int>("capping", isOptional = true)
            element<Long>("timeout", isOptional = true)
            element<Int>("capping-shift", isOptional = true)
            element<Int>("capping-period", isOptional = true)
            element<Int>("capping-period-delay", isOptional = true)
            element<Boolean>("capping-daily-reset", isOptional = true)
            element<Int>("refresh-rate", isOptional = true)
            element<String>("keywords", isOptional = true)
            element<List<AdServer>>("adservers", isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: Placement2) {
            encoder.encodeStructure(descriptor) {
                encodeStringElement(descriptor, 0, value.id)
                // Each optional element is skipped when it equals its constructor default, unless
                // the format asks for defaults; for example capping 0 is omitted but capping 3 is
                // written.
                if (shouldEncodeElementDefault(descriptor, 1) || value.capping != 0) {
                    encodeIntElement(descriptor, 1, value.capping)
                }
                if (shouldEncodeElementDefault(descriptor, 2) || value.timeoutInMillis != 0L) {
                    encodeLongElement(descriptor, 2, value.timeoutInMillis)
                }
                if (shouldEncodeElementDefault(descriptor, 3) || value.cappingShift != 0) {
                    encodeIntElement(descriptor, 3, value.cappingShift)
                }
                if (shouldEncodeElementDefault(descriptor, 4) || value.cappingPeriod != 0) {
                    encodeIntElement(descriptor, 4, value.cappingPeriod)
                }
                if (shouldEncodeElementDefault(descriptor, 5) || value.cappingPeriodDelay != 0) {
                    encodeIntElement(descriptor, 5, value.cappingPeriodDelay)
                }
                if (shouldEncodeElementDefault(descriptor, 6) || value.dailyResetEnabled) {
                    encodeBooleanElement(descriptor, 6, value.dailyResetEnabled)
                }
                // refreshRate defaults to -1, not 0, so -1 is the value left out.
                if (shouldEncodeElementDefault(descriptor, 7) || value.refreshRate != -1) {
                    encodeIntElement(descriptor, 7, value.refreshRate)
                }
                if (shouldEncodeElementDefault(descriptor, 8) || value.keywords != "") {
                    encodeStringElement(descriptor, 8, value.keywords)
                }
                // Because lists compare by content, any empty adServers list counts as the default
                // and is omitted.
                if (shouldEncodeElementDefault(descriptor, 9) || value.adServers != listOf<AdServer>()) {
                    encodeSerializableElement(descriptor, 9, adServersSerializer, value.adServers)
                }
            }
        }

        override fun deserialize(decoder: Decoder): Placement2 {
            val input = decoder.beginStructure(descriptor)

            // flag keeps the index loop running, and flags gets bit i set once element i is read;
            // for example, reading id and timeout gives 0b101.
            var flag = true
            var flags = 0

            // id starts null so that its absence can be detected. The other locals start at the
            // constructor defaults so that unread elements keep them, and adServers stays null
            // until it is read.
            var id: String? = null
            var capping: Int = 0
            var timeoutInMillis: Long = 0
            var cappingShift: Int = 0
            var cappingPeriod: Int = 0
            var cappingPeriodDelay: Int = 0
            var dailyResetEnabled: Boolean = false
            var refreshRate: Int = -1
            var keywords: String = ""
            var adServers: List<AdServer>? = null

            // In sequential mode the format supplies every element in descriptor order, so all ten
            // are read directly and 0x3FF marks all ten bits as seen.
            if (input.decodeSequentially()) {
                id = input.decodeStringElement(descriptor, 0)
                capping = input.decodeIntElement(descriptor, 1)

                timeoutInMillis = input.decodeLongElement(descriptor, 2)
                cappingShift = input.decodeIntElement(descriptor, 3)
                cappingPeriod = input.decodeIntElement(descriptor, 4)
                cappingPeriodDelay = input.decodeIntElement(descriptor, 5)
                dailyResetEnabled = input.decodeBooleanElement(descriptor, 6)
                refreshRate = input.decodeIntElement(descriptor, 7)
                keywords = input.decodeStringElement(descriptor, 8)
                adServers = input.decodeSerializableElement(descriptor, 9, adServersSerializer)
                flags = 0x3FF
            } else {
                while (flag) {
                    // Returns the next element index present in the input, in input order, until
                    // DECODE_DONE; any index outside 0 to 9 is rejected with a
                    // SerializationException.
                    val idx = input.decodeElementIndex(descriptor)
                    when(idx) {
                        0 -> { id = input.decodeStringElement(descriptor, 0); flags = flags.or(0b1) }
                        1 -> { capping = input.decodeIntElement(descriptor, 1); flags = flags.or(0b10) }
                        2 -> { timeoutInMillis = input.decodeLongElement(descriptor, 2); flags = flags.or(0b100) }
                        3 -> { cappingShift = input.decodeIntElement(descriptor, 3); flags = flags.or(0b1000) }
                        4 -> { cappingPeriod = input.decodeIntElement(descriptor, 4); flags = flags.or(0b10000) }
                        5 -> { cappingPeriodDelay = input.decodeIntElement(descriptor, 5); flags = flags.or(0b100000) }
                        6 -> { dailyResetEnabled = input.decodeBooleanElement(descriptor, 6); flags = flags.or(0b1000000) }
                        7 -> { refreshRate = input.decodeIntElement(descriptor, 7); flags = flags.or(0b10000000) }
                        8 -> { keywords = input.decodeStringElement(descriptor, 8); flags = flags.or(0b100000000) }
                        // Passes the adServers decoded so far to the list serializer as the
                        // previous value.
                        9 -> { adServers = input.decodeSerializableElement(descriptor, 9, adServersSerializer, adServers); flags = flags.or(0b1000000000) }
                        CompositeDecoder.DECODE_DONE -> { flag = false }
                        else -> throw SerializationException("Unknown index $idx")
                    }
                }
            }
            // Closes the structure opened by beginStructure; this call must pair with that one
            // before the result is built.
            input.endStructure(descriptor)

            // Only "id" is required
            if ((flags and 0b1) != 0b1) {
                // Reports the missing element names from the descriptor by comparing flags against
                // mask 0b1; for example, input with only capping gives flags 0b10, whose bit 0 is
                // clear.
                throwMissingFieldException(flags, 0b1, descriptor)
            }

            // id!! cannot fail here because bit 0 is set only where id is assigned, and an absent
            // adServers becomes an empty list.
            return Placement2(
                id = id!!,
                capping = capping,
                timeoutInMillis = timeoutInMillis,
                cappingShift = cappingShift,
                cappingPeriod = cappingPeriod,
                cappingPeriodDelay = cappingPeriodDelay,
                dailyResetEnabled = dailyResetEnabled,
                refreshRate = refreshRate,
                keywords = keywords,
                adServers = adServers ?: listOf()
            )
        }

    }

    /**
     * Compares all ten properties by value; whether two adServers lists are equal depends on the
     * list's and AdServer's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Placement2) return false

        if (this.id != other.id) return false
        if (this.capping != other.capping) return false
        if (this.timeoutInMillis != other.timeoutInMillis) return false
        if (this.cappingShift != other.cappingShift) return false
        if (this.cappingPeriod != other.cappingPeriod) return false
        if (this.cappingPeriodDelay != other.cappingPeriodDelay) return false
        if (this.dailyResetEnabled != other.dailyResetEnabled) return false
        if (this.refreshRate != other.refreshRate) return false
        if (this.keywords != other.keywords) return false
        if (this.adServers != other.adServers) return false

        return true
    }

    /**
     * Combines the same ten properties as equals in the usual multiply-by-31 chain, which keeps
     * hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + capping.hashCode()
        result = 31 * result + timeoutInMillis.hashCode()
        result = 31 * result + cappingShift.hashCode()
        result = 31 * result + cappingPeriod.hashCode()
        result = 31 * result + cappingPeriodDelay.hashCode()
        result = 31 * result + dailyResetEnabled.hashCode()
        result = 31 * result + refreshRate.hashCode()
        result = 31 * result + keywords.hashCode()
        result = 31 * result + adServers.hashCode()
        return result
    }

    override fun toString(): String {
        // Lists every property in declaration order.
        return "Placement(id=$id, capping=$capping, timeoutInMillis=$timeoutInMillis, cappingShift=$cappingShift, cappingPeriod=$cappingPeriod, cappingPeriodDelay=$cappingPeriodDelay, dailyResetEnabled=$dailyResetEnabled, refreshRate=$refreshRate, keywords=$keywords, adServers=$adServers)"
    }
}
