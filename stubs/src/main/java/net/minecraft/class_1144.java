// Stand-in for Minecraft's sound manager (SoundManager, intermediary class_1144): plays by printing.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {
        System.out.println("[sound] " + sound);
    }
}
