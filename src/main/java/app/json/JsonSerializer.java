package app.json;

import K4.a_2;
import K4.g_2;

import M4.e_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds JSON formatters from registered object and value encoders.
 */
public final class JsonSerializer implements L4.b_2<JsonSerializer> {

    /**
     * Fallback used when no encoder is registered for a type.
     */
    private static final K4.d<Object> defaultEncoder = (value, encoder) -> {
        // Any type without a registered encoder fails here, naming the type's canonical class
        // name.
        throw new K4.b_2("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    };

    private static final K4.f_2<String> stringEncoder = (value, generator) -> {
        generator.e(value);
    };

    private static final K4.f_2<Boolean> booleanEncoder = (value, generator) -> {
        generator.f(value);
    };

    private static final class DateEncoder implements K4.f_2<Date> {
        /**
         * The literal 'Z' marks the text as UTC, and that holds only because the zone is set to
         * UTC below.
         */
        private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void a(Date date, g_2 generator) throws IOException {
            generator.e(format.format(date));
        }
    }
    private static final DateEncoder dateEncoder = new DateEncoder();

    private final Map<Class<?>, K4.d<?>> objectEncoders = new HashMap<>();
    private final Map<Class<?>, K4.f_2<?>> valueEncoders = new HashMap<>();
    private K4.d<Object> fallbackEncoder = defaultEncoder;
    private boolean prettyPrinting = false;

    public JsonSerializer() {
        // These defaults can be replaced by registering another encoder for String, Boolean or
        // Date.
        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);
        registerValueEncoder(Date.class, dateEncoder);
    }

    /**
     * Returns a formatter that writes objects as JSON using the registered encoders.
     *
     * @throws K4.b_2 if a type in the tree has no encoder.
     */
    public a_2 newFormatter() {
        // Each write builds a new encoder over the current encoder maps, the fallback and the
        // pretty-printing setting.
        return new a_2() {
            @Override
            public void a(Object value, Writer writer) throws IOException {
                e_2 encoder =
                        new e_2(
                                writer,
                                objectEncoders,
                                valueEncoders,
                                fallbackEncoder,
                                prettyPrinting);
                encoder.k(value, false);
                encoder.u();
            }

            @Override
            public String b(Object object) {
                StringWriter stringWriter = new StringWriter();
                // An IOException is ignored, and whatever was written before it is returned.
                try {
                    this.a(object, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }
        };
    }

    public JsonSerializer configure(L4.a_2 config) {
        // Passes this serializer to config, which registers its encoders, and returns this for
        // chaining.
        config.a(this);
        return this;
    }

    /**
     * Enable or disable pretty printing.
     */
    public JsonSerializer setPrettyPrinting(boolean value) {
        prettyPrinting = value;
        return this;
    }

    /**
     * Register an encoder for compound objects, replacing any value encoder for the type.
     */
    @Override
    public <T> JsonSerializer a(Class<T> clazz, K4.d<? super T> encoder) {
        // The value encoder is removed so that a class never has both kinds registered, and the
        // most recent registration wins.
        objectEncoders.put(clazz, encoder);
        valueEncoders.remove(clazz);
        return this;
    }

    /**
     * Register an encoder for single-value types, replacing any object encoder for the type.
     */
    public <T> JsonSerializer registerValueEncoder(Class<T> clazz, K4.f_2<? super T> encoder) {
        // The object encoder is removed so that a class has only one encoder, the one registered
        // last.
        valueEncoders.put(clazz, encoder);
        objectEncoders.remove(clazz);
        return this;
    }

}
