// Stand-in for YetAnotherConfigLib 3's config v2: holds the instance of a config class and loads
// and saves it through its serializer.
package dev.isxander.yacl3.config.v2.api;

import dev.isxander.yacl3.config.v2.api.serializer.ConfigSerializer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

public final class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final ConfigSerializer<T> serializer;
    private T instance;

    private ConfigClassHandler(Class<T> configClass, Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
        this.configClass = configClass;
        this.instance = newInstance();
        this.serializer = serializer.apply(this);
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    public T instance() {
        return instance;
    }

    /** Reads the file into a new instance, which replaces the held one. Throws when it can't. */
    public void load() {
        T loaded = newInstance();
        try {
            serializer.load(loaded);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = loaded;
    }

    public void save() {
        try {
            serializer.save(instance);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private T newInstance() {
        try {
            return configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Config class needs a no-argument constructor", e);
        }
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            return new ConfigClassHandler<>(configClass, serializer);
        }
    }
}
