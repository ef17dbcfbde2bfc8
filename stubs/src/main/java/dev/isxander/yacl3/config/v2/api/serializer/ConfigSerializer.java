// Stand-in for YetAnotherConfigLib 3's config v2: writes a config instance out and reads it back.
package dev.isxander.yacl3.config.v2.api.serializer;

import java.io.IOException;

public interface ConfigSerializer<T> {
    void save(T instance) throws IOException;

    /** Fills into with the stored values; what is not stored keeps its default. */
    void load(T into) throws IOException;
}
