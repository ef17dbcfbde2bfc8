// Stand-in for YetAnotherConfigLib 3: the text describing an option.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public final class OptionDescription {
    private final class_2561[] text;

    private OptionDescription(class_2561[] text) {
        this.text = text;
    }

    public static OptionDescription of(class_2561... description) {
        return new OptionDescription(description);
    }
}
