// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(GameProfile profile, class_634 networkHandler) {
        super(profile);
        this.field_3944 = networkHandler;
    }

    /** Asks the server to respawn; the stand-in server answers at once. */
    public void method_7331() {
        health = 20.0f;
        System.out.println("[game] respawned");
    }
}
