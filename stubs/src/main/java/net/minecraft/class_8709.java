// Stand-in for Minecraft's BrandCustomPayload (intermediary class_8709): the client brand sent to
// the server. The custom brand mixin injects at the head of write in the real game.
package net.minecraft;

public record class_8709(String brand) {
    public void write(class_2540 buf) {
        buf.method_10814(brand);
    }
}
