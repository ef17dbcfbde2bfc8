// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634). The game server is a
// plain stand-in: it prints what it gets.
package net.minecraft;

public class class_634 {
    /** A command, without its slash. */
    public void method_45730(String command) {
        System.out.println("[server] command: " + command);
    }

    public void method_45729(String message) {
        System.out.println("[server] chat: " + message);
    }
}
