// Stand-in for Minecraft's user session (Session, intermediary class_320).
package net.minecraft;

import java.util.UUID;

/**
 * Holds only a name and UUID, with no access token, unlike Minecraft's session.
 */
public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    public UUID method_44717() {
        return uuid;
    }

    public String method_1676() {
        return username;
    }
}
