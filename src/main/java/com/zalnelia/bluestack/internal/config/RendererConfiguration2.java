/*
 * Serializes a DispatcherConfig to and from JSON bytes for an AndroidX DataStore, as a singleton
 * Serializer. readFrom reads the whole stream, decodes it as UTF-8 text and parses it with the
 * default Json instance. A SerializationException becomes a CorruptionException so DataStore
 * treats the stored data as corrupt. writeTo encodes the config back to JSON bytes through
 * writeConfiguration, and getDefaultValue supplies a fixed config for when nothing is stored yet.
 */
package com.zalnelia.bluestack.internal.config;

import androidx.datastore.core.Serializer;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.serialization.json.Json;

import kotlin.io.ByteStreamsKt;

import kotlinx.serialization.SerializationException;

import androidx.datastore.core.CorruptionException;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.collections.CollectionsKt;

public final class RendererConfiguration2 implements Serializer {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final RendererConfiguration2 INSTANCE = new RendererConfiguration2();
    /**
     * Returned by getDefaultValue: zeroed numbers, empty strings and lists, one null and two fixed
     * labels. The same object goes to every caller.
     */
    private static final DispatcherConfig defaultConfiguration = new DispatcherConfig(0, 0, 0, 0, "", null, 0, "", "", "continue to app", "Advertisement", new java.util.ArrayList<>(), CollectionsKt.emptyList(), "", CollectionsKt.emptyList());

    private RendererConfiguration2() {
    }

    @Override
    public Object readFrom(InputStream inputStream, Continuation continuation) {
        try {
            // Reads the stream to its end, so the whole payload is held in memory; malformed or
            // mismatched JSON throws SerializationException.
            return Json.Default.decodeFromString(DispatcherConfig.Companion.serializer(), StringsKt.decodeToString(ByteStreamsKt.readBytes(inputStream)));
        } catch (SerializationException e) {
            // CorruptionException lets DataStore's corruption handling act on it; rethrow is
            // needed because readFrom declares no checked exceptions.
            throw RendererConfiguration2.<RuntimeException>rethrow(new CorruptionException("Unable to read Configuration: " + e.getMessage(), e));
        }
    }

    @Override
    public Object writeTo(Object dispatcherConfig, OutputStream outputStream, Continuation continuation) {
        try {
            // The cast throws ClassCastException for anything other than a DispatcherConfig.
            return writeConfiguration((DispatcherConfig) dispatcherConfig, outputStream, continuation);
        } catch (IOException e) {
            throw RendererConfiguration2.<RuntimeException>rethrow(e);
        }
    }

    /**
     * The DataStore Serializer declares no exceptions: its IOExceptions pass through unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable e) throws E {
        // The cast to E is erased at runtime, so the exception leaves unchanged and the method
        // never returns normally.
        throw (E) e;
    }

    /**
     * Uses the same Json.Default settings as readFrom, so written bytes read back; returns Unit as
     * the continuation-style result.
     */
    public Object writeConfiguration(DispatcherConfig dispatcherConfig, OutputStream out, Continuation continuation) throws IOException {
        out.write(StringsKt.encodeToByteArray(Json.Default.encodeToString(DispatcherConfig.Companion.serializer(), dispatcherConfig)));
        return Unit.INSTANCE;
    }

    @Override
    public DispatcherConfig getDefaultValue() {
        return defaultConfiguration;
    }
}
