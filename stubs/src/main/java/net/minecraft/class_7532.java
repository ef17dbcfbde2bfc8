// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): the head drawer the tab list
// calls; the player tab glow mixin injects at its head in the real game.
package net.minecraft;

public class class_7532 {
    public static void method_44445(class_332 context, class_2960 texture, int x, int y, int size, boolean hatVisible, boolean upsideDown) {
        System.out.println("[draw] head " + texture + " at " + x + "," + y + " size " + size);
    }
}
