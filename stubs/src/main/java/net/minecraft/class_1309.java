// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health and status effects.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1309 extends class_1297 {
    public float health = 20.0f;
    public final List<class_1293> effects = new CopyOnWriteArrayList<>();

    public class_1309(class_2561 name) {
        super(name);
    }

    /** Dead once health is gone. */
    public boolean method_29504() {
        return health <= 0.0f;
    }

    public float method_6032() {
        return health;
    }

    public Collection<class_1293> method_6026() {
        return effects;
    }

    /** Called when the entity dies; the kill tracker mixin injects here in the real game. */
    public void onDeath(class_1282 source) {
        health = 0.0f;
    }
}
