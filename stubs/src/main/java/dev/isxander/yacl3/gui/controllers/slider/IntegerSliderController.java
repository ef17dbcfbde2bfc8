// Stand-in for YetAnotherConfigLib 3: a whole number on a slider, kept within its range.
package dev.isxander.yacl3.gui.controllers.slider;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public class IntegerSliderController implements Controller<Integer> {
    private final Option<Integer> option;
    private final int min;
    private final int max;
    private final int step;

    public IntegerSliderController(Option<Integer> option, int min, int max, int step) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    public Option<Integer> option() {
        return option;
    }

    @Override
    public class_2561 formatValue() {
        return class_2561.method_43470(String.valueOf(option.pendingValue()));
    }

    /** A value beyond either end of the slider stops at that end. */
    @Override
    public void setFromString(String text) {
        int value = Integer.parseInt(text.trim());
        option.requestSet(Math.max(min, Math.min(max, value)));
    }
}
