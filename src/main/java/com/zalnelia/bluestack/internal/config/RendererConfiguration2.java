package com.zalnelia.bluestack.internal.config;

import J.E_2;

import U8.J_2;

import X8.f_2;

import J9.b_2;

import d9.a_2;

import E9.i_2;

import J.d;

import q9.s_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.collections.r;

/**
 * Serializer for DispatcherConfig; all access goes through INSTANCE because the constructor is
 * private.
 */
public final class RendererConfiguration2 implements E_2 {
    public static final RendererConfiguration2 INSTANCE = new RendererConfiguration2();
    /**
     * Built once at class load; every getDefaultValue call returns this same shared instance.
     */
    private static final DispatcherConfig defaultConfiguration = new DispatcherConfig(0, 0, 0, 0, null, null, 0, null, null, null, null, r.l(), null, null, null, 30719, null);

    private RendererConfiguration2() {
    }

    @Override
    public Object readFrom(InputStream inputStream, f_2 continuation) throws d {
        try {
            // Decodes the whole stream with DispatcherConfig's serializer; the continuation
            // argument is never used.
            return b_2.d.c(DispatcherConfig.Companion.serializer(), s_2.z(a_2.c(inputStream)));
        } catch (i_2 e) {
            throw new d("Unable to read Configuration: " + e.getMessage(), e);
        }
    }

    @Override
    public Object writeTo(Object dispatcherConfig, OutputStream outputStream, f_2 continuation) throws IOException {
        // The cast throws ClassCastException for anything that is not a DispatcherConfig.
        return writeConfiguration((DispatcherConfig) dispatcherConfig, outputStream, continuation);
    }

    public Object writeConfiguration(DispatcherConfig dispatcherConfig, OutputStream out, f_2 continuation) throws IOException {
        // Writes the encoded bytes in one call and never flushes or closes the stream.
        out.write(s_2.A(b_2.d.b(DispatcherConfig.Companion.serializer(), dispatcherConfig)));
        return J_2.a;
    }

    @Override
    public DispatcherConfig getDefaultValue() {
        return defaultConfiguration;
    }
}
