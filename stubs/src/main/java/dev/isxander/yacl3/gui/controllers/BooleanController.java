// Stand-in for YetAnotherConfigLib 3: an on/off toggle.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public class BooleanController implements Controller<Boolean> {
    private final Option<Boolean> option;
    private final boolean coloured;

    public BooleanController(Option<Boolean> option) {
        this(option, false);
    }

    public BooleanController(Option<Boolean> option, boolean coloured) {
        this.option = option;
        this.coloured = coloured;
    }

    @Override
    public Option<Boolean> option() {
        return option;
    }

    @Override
    public class_2561 formatValue() {
        boolean value = option.pendingValue();
        // Gives a literal On or Off, with § colour codes when coloured; YetAnotherConfigLib's
        // controller by default shows the game's translated on/off text instead.
        return class_2561.method_43470((coloured ? (value ? "§a" : "§c") : "") + (value ? "On" : "Off"));
    }

    @Override
    public void setFromString(String text) {
        switch (text.trim().toLowerCase()) {
            case "on", "true", "yes" -> option.requestSet(true);
            case "off", "false", "no" -> option.requestSet(false);
            default -> throw new IllegalArgumentException("Not on or off: " + text);
        }
    }
}
