// Stand-in for Minecraft's DrawContext (intermediary class_332). Not a renderer: it prints what it
// is asked to draw.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("[draw] fill %d,%d to %d,%d colour #%08X%n", x1, y1, x2, y2, color);
    }
}
