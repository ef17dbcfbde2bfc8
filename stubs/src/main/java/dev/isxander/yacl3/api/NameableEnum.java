// Stand-in for YetAnotherConfigLib 3: an enum with a name to show.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public interface NameableEnum {
    class_2561 getDisplayName();
}
