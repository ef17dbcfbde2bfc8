// Stand-in for Minecraft's client (MinecraftClient, intermediary class_310): the members the mod calls.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    /** The player; null while not in a world. */
    public class_746 field_1724;
    /** The world; null while not in a world. */
    public class_638 field_1687;
    /** The open screen, or null. */
    public class_437 screen;

    private final class_320 session;
    private final class_1144 soundManager;

    public class_310(class_320 session, class_1144 soundManager) {
        this.session = session;
        this.soundManager = soundManager;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_1144 method_1483() {
        return soundManager;
    }
}
