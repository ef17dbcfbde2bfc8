// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293): a duration in ticks.
package net.minecraft;

public class class_1293 {
    /** Remaining ticks; -1 for an infinite effect. */
    public int duration;

    public class_1293(int duration) {
        this.duration = duration;
    }

    public int method_5584() {
        return duration;
    }

    public boolean method_48559() {
        return duration == -1;
    }
}
