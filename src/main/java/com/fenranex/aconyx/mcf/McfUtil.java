/*
 * Provides a Gson TypeAdapterFactory that swaps in its own adapter for String, so null strings
 * become empty strings both when reading and when writing.
 */
package com.fenranex.aconyx.mcf;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson helpers shared by the mcf adapters.
 */
public final class McfUtil {

    private McfUtil() {
    }

    /**
     * Makes Gson write null Strings as "" and read a JSON null String as "".
     */
    public static class NullToEmptyStringAdapterFactory<T> implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
            // Returning null tells Gson this factory does not handle the type, so other types fall
            // through to the next factory.
            if (type.getRawType() != String.class) {
                return null;
            }
            return (TypeAdapter<R>) new StringAdapter();
        }
    }

    private static class StringAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                // The null token must be consumed, or the reader stays on it. For {"name": null}
                // the field reads as "".
                reader.nextNull();
                return "";
            }
            // nextString also accepts a JSON number, so 12 is read as "12".
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            writer.value(value == null ? "" : value);
        }
    }
}
