// Stand-in for YetAnotherConfigLib 3: shows an option's value and takes a new one. The stand-in
// screen has no widgets, so a new value comes as text.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public interface Controller<T> {
    Option<T> option();

    class_2561 formatValue();

    /** Reads text into the option's pending value; IllegalArgumentException when it does not fit. */
    void setFromString(String text);
}
