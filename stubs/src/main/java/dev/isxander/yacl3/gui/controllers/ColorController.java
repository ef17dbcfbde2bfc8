// Stand-in for YetAnotherConfigLib 3: a colour, shown and typed as hex.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import java.awt.Color;

import net.minecraft.class_2561;

public class ColorController implements Controller<Color> {
    private final Option<Color> option;
    private final boolean allowAlpha;

    public ColorController(Option<Color> option, boolean allowAlpha) {
        this.option = option;
        this.allowAlpha = allowAlpha;
    }

    @Override
    public Option<Color> option() {
        return option;
    }

    @Override
    public class_2561 formatValue() {
        int argb = option.pendingValue().getRGB();
        return class_2561.method_43470(allowAlpha ? String.format("#%08X", argb) : String.format("#%06X", argb & 0xFFFFFF));
    }

    /** #RRGGBB, or #AARRGGBB where alpha is allowed. */
    @Override
    public void setFromString(String text) {
        String hex = text.trim().replace("#", "");
        if (!hex.matches("[0-9a-fA-F]{6}") && !(allowAlpha && hex.matches("[0-9a-fA-F]{8}"))) {
            throw new IllegalArgumentException("Not a colour: " + text);
        }
        option.requestSet(new Color((int) Long.parseLong(hex, 16), hex.length() == 8));
    }
}
