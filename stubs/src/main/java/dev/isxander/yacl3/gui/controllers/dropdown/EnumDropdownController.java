// Stand-in for YetAnotherConfigLib 3: one constant of an enum.
package dev.isxander.yacl3.gui.controllers.dropdown;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import java.util.function.Function;

import net.minecraft.class_2561;

public class EnumDropdownController<E extends Enum<E>> implements Controller<E> {
    private final Option<E> option;
    private final Function<E, class_2561> formatter;

    public EnumDropdownController(Option<E> option, Function<E, class_2561> formatter) {
        this.option = option;
        this.formatter = formatter;
    }

    @Override
    public Option<E> option() {
        return option;
    }

    @Override
    public class_2561 formatValue() {
        return formatter.apply(option.pendingValue());
    }

    /** Takes a constant by its name or its shown text. */
    @Override
    public void setFromString(String text) {
        for (E constant : option.pendingValue().getDeclaringClass().getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text.trim()) || formatter.apply(constant).getString().equalsIgnoreCase(text.trim())) {
                option.requestSet(constant);
                return;
            }
        }
        throw new IllegalArgumentException("No such choice: " + text);
    }
}
