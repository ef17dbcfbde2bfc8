// Stand-in for YetAnotherConfigLib 3's config v2: a JSON file of the @SerialEntry fields, written
// with Gson. A field whose type has @SerialEntry fields of its own is a nested object; a colour is
// "#AARRGGBB"; an enum is its constant's name.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public final class GsonConfigSerializerBuilder<T> {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .registerTypeAdapter(Color.class, new TypeAdapter<Color>() {
                @Override
                public void write(JsonWriter out, Color color) throws IOException {
                    out.value(String.format("#%08X", color.getRGB()));
                }

                @Override
                public Color read(JsonReader in) throws IOException {
                    String hex = in.nextString().replace("#", "");
                    return new Color((int) Long.parseLong(hex, 16), hex.length() == 8);
                }
            })
            .create();

    private Path path;

    private GsonConfigSerializerBuilder() {
    }

    /**
     * The handler passed in is not kept. The library's serializer reads the config's fields
     * through that handler, while here they are found by reflection on the class of each instance
     * that is saved or loaded.
     */
    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> config) {
        return new GsonConfigSerializerBuilder<>();
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    public ConfigSerializer<T> build() {
        Path file = path;
        return new ConfigSerializer<>() {
            @Override
            public void save(T instance) throws IOException {
                Files.writeString(file, GSON.toJson(write(instance)), StandardCharsets.UTF_8);
            }

            @Override
            public void load(T into) throws IOException {
                read(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject(), into);
            }
        };
    }

    private static JsonObject write(Object section) {
        JsonObject json = new JsonObject();
        for (Field field : serialFields(section.getClass())) {
            Object value = get(field, section);
            json.add(field.getName(), isSection(field.getType()) ? write(value) : GSON.toJsonTree(value, field.getGenericType()));
        }
        return json;
    }

    private static void read(JsonObject json, Object section) {
        for (Field field : serialFields(section.getClass())) {
            JsonElement element = json.get(field.getName());
            if (element == null) {
                continue;
            }
            if (isSection(field.getType())) {
                read(element.getAsJsonObject(), get(field, section));
                continue;
            }
            // A value Gson reads as null (an enum name it doesn't know) keeps the default
            Object value = GSON.fromJson(element, field.getGenericType());
            if (value != null) {
                try {
                    field.set(section, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static Field[] serialFields(Class<?> type) {
        Field[] fields = Arrays.stream(type.getDeclaredFields()).filter(f -> f.isAnnotationPresent(SerialEntry.class)).toArray(Field[]::new);
        Arrays.stream(fields).forEach(f -> f.setAccessible(true));
        return fields;
    }

    private static boolean isSection(Class<?> type) {
        return serialFields(type).length > 0;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
