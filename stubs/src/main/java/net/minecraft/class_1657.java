// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    public boolean spectator;
    public boolean creative;

    public class_1657(GameProfile profile) {
        super(class_2561.method_43470(profile.getName()));
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public boolean method_7325() {
        return spectator;
    }

    public boolean method_7337() {
        return creative;
    }

    /** A message to this player's own chat, shown as the chat would: without formatting codes. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message.getString().replaceAll("§.", ""));
    }
}
