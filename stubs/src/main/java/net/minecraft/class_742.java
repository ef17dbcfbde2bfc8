// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player with a skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    private final class_8685 skinTextures;

    public class_742(GameProfile profile) {
        super(profile);
        this.skinTextures = new class_8685(new class_2960("minecraft", "skins/" + profile.getId()));
    }

    public class_8685 method_52814() {
        return skinTextures;
    }
}
