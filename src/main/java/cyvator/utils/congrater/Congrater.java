package cyvator.utils.congrater;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_746;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.logger.Logger;

/**
 * Congrater sends automatic chat messages.
 *
 * Features:
 * - Send death messages when player dies (configurable message and delay)
 * - Send kill messages when player gets a kill (configurable message)
 *
 * Integration:
 * - Tracks player death state changes
 */
@Environment(EnvType.CLIENT)
public class Congrater {

    // State tracking
    private static boolean wasDead = false;
    private static boolean messageScheduled = false;
    private static long deathTime = 0;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(Congrater::onClientTick);
    }

    private static void onClientTick(class_310 client) {
        // Get configuration safely
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager == null || !configManager.isLoaded()) {
            return;
        }

        ModConfig config = configManager.getConfig();
        if (!config.congrater.enabled || client.field_1724 == null) {
            resetState();
            return;
        }

        // Monitor death state for death message functionality
        if (config.congrater.sendDeathMessage && config.congrater.deathMessage != null && !config.congrater.deathMessage.isEmpty()) {
            boolean isDead = client.field_1724.method_29504();

            if (isDead && !wasDead && !messageScheduled) {
                // Player just died - schedule death message
                wasDead = true;
                messageScheduled = true;
                deathTime = System.currentTimeMillis();
                Logger.debug("Death detected");
            } else if (isDead && messageScheduled) {
                // Check if it's time to send the death message
                long currentTime = System.currentTimeMillis();
                if (currentTime - deathTime >= config.congrater.messageDelay) {
                    sendChatMessage(client.field_1724, config.congrater.deathMessage);
                    messageScheduled = false;
                    Logger.info("Death message sent");
                }
            } else if (!isDead && wasDead) {
                // Player respawned or state reset
                resetState();
            }
        }
    }

    /**
     * Sends the kill message if the local player is the given killer.
     */
    public static void onPlayerKilled(String killerName) {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager == null || !configManager.isLoaded()) {
            return;
        }

        ModConfig config = configManager.getConfig();
        class_310 client = class_310.method_1551();

        if (client.field_1724 == null || !config.congrater.enabled || !config.congrater.sendKillMessage ||
            config.congrater.killMessage == null || config.congrater.killMessage.isEmpty()) {
            return;
        }

        // Check if the local player is the killer
        class_746 localPlayer = client.field_1724;
        if (localPlayer.method_5477().getString().equals(killerName)) {
            Logger.info("Player got a kill, sending kill message");
            sendChatMessage(localPlayer, config.congrater.killMessage);
        }
    }

    /**
     * Sends a chat message for congratulations/comfort.
     */
    private static void sendChatMessage(class_746 player, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // Send as regular chat message
        player.field_3944.method_45729(message);
    }

    /**
     * Resets the internal state tracking.
     */
    private static void resetState() {
        wasDead = false;
        messageScheduled = false;
        deathTime = 0;
    }
}
