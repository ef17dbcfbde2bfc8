/*
 * Runs the client side of global chat: it sends the player's messages to the server as JSON over
 * ConnectionManager, echoes them locally and turns the server's replies into chat lines. State
 * lives in static fields. An init flag gates incoming replies and isReady, a flag makes the
 * no-connection warning one-shot, and the time of the last successful send drives a local
 * one-second cooldown. Whether chat is on is kept in the loaded ModConfig, which toggleGlobalChat
 * flips and saves. All chat output goes through sendChatMessage, which does nothing while no
 * player entity exists.
 */
package cyvator.utils.globalchat;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.connection.ConnectionManager;
import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class GlobalChatManager {
    /**
     * Set by init and never cleared. Until it is set, handleGlobalChatResponse drops every reply
     * and isEnabled reports false.
     */
    private static boolean initialized = false;
    /**
     * Makes the no-connection warning appear once per outage instead of on every send attempt.
     */
    private static boolean noConnectionWarningShown = false;
    /**
     * Starts at 0, so the first send after startup always clears the cooldown.
     */
    private static long lastMessageTime = 0;
    /**
     * Minimum gap in milliseconds between locally accepted messages.
     */
    private static final long MESSAGE_COOLDOWN = 1000;

    public static void init() {
        // Repeat calls return here, so only the first call sets the flags.
        if (initialized) {
            Logger.debug("Global chat already initialized");
            return;
        }

        try {
            initialized = true;
            noConnectionWarningShown = false; // Reset warning flag
            Logger.debug("Global chat system initialized");
        } catch (Exception e) {
            Logger.error("Failed to initialize global chat system", e);
        }
    }

    public static void sendGlobalMessage(String message) {
        if (message == null || message.trim().isEmpty()) {
            Logger.warn("Cannot send empty global chat message");
            return;
        }

        try {
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager == null || !configManager.isLoaded()) {
                sendChatMessage("§cGlobal chat not available - configuration not loaded");
                return;
            }

            ModConfig config = configManager.getConfig();
            if (!config.globalChat.enabled) {
                sendChatMessage("§cGlobal chat is disabled in configuration");
                return;
            }

            // Example: last send at 10,000 ms and now 10,400 ms gives 400 < 1000, so the player is
            // told to wait 600 / 1000.0 = 0.6 seconds.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastMessageTime < MESSAGE_COOLDOWN) {
                long remainingCooldown = MESSAGE_COOLDOWN - (currentTime - lastMessageTime);
                sendChatMessage("§cPlease wait " + (remainingCooldown / 1000.0) + " seconds before sending another message");
                return;
            }

            // Check connection only when actually trying to send a message
            if (!ConnectionManager.isConnected()) {
                // While the connection stays down, later attempts return silently after the first
                // warning.
                if (!noConnectionWarningShown) {
                    Logger.warn("No server connection, global chat not available");
                    sendChatMessage("§cGlobal chat not available - no server connection");
                    noConnectionWarningShown = true;
                }
                return;
            }

            // Reset warning flag once we have a connection again
            noConnectionWarningShown = false;

            try {
                class_310 mc = class_310.method_1551();
                // field_1724 is null when no player entity exists. In that case nothing is sent
                // and no cooldown starts.
                if (mc.field_1724 != null) {
                    String playerName = mc.field_1724.method_5477().getString();
                    
                    // The outgoing JSON carries type send_global_message plus the sender name and
                    // the text. The name is taken from the client's own player.
                    JsonObject globalChatMessage = new JsonObject();
                    globalChatMessage.addProperty("type", "send_global_message");
                    globalChatMessage.addProperty("senderName", playerName);
                    globalChatMessage.addProperty("message", message);
                    ConnectionManager.sendMessage(globalChatMessage.toString());

                    Logger.debug("Sent global chat message: " + message.substring(0, Math.min(50, message.length())));
                    
                    // The sender sees their own line at once through ownMessageFormat. For
                    // example, a format "{prefix} {message}" with prefix "[GC]" and text "hi"
                    // shows "[GC] hi".
                    String formattedMessage = config.globalChat.ownMessageFormat
                        .replace("{prefix}", config.globalChat.prefix)
                        .replace("{message}", message);
                    sendChatMessage(formattedMessage);
                    // The cooldown only starts after a message was handed to ConnectionManager;
                    // rejected or failed attempts leave it untouched.
                    lastMessageTime = currentTime;
                } else {
                    Logger.warn("Player not available for global chat");
                }

            } catch (Exception e) {
                Logger.error("Failed to send global chat message", e);
                sendChatMessage("§cFailed to send global chat message");
            }

        } catch (Exception e) {
            Logger.error("Error in sendGlobalMessage", e);
        }
    }

    /**
     * Dispatches on the string field subType. If that field is missing, get returns null and the
     * resulting exception is caught and logged.
     */
    public static void handleGlobalChatResponse(JsonObject response) {
        if (!initialized) {
            Logger.debug("Global chat not initialized, ignoring response");
            return;
        }

        try {
            String subType = response.get("subType").getAsString();
            
            switch (subType) {
                case "global_message":
                    handleIncomingGlobalMessage(response);
                    break;
                    
                case "message_sent":
                    Logger.debug("Global chat message sent successfully");
                    break;
                    
                case "rate_limited":
                    // Falls back to a generic phrase when the server omits cooldown; otherwise the
                    // server's value is shown as given.
                    String cooldownTime = "a few seconds";
                    if (response.has("cooldown")) {
                        cooldownTime = response.get("cooldown").getAsString();
                    }
                    sendChatMessage("§cYou are sending messages too quickly. Please wait " + cooldownTime + " before sending another message.");
                    break;
                    
                case "message_too_long":
                    sendChatMessage("§cYour message is too long for global chat");
                    break;
                    
                case "global_chat_disabled":
                    sendChatMessage("§cGlobal chat is currently disabled on the server");
                    break;
                    
                default:
                    Logger.warn("Unknown global chat response type: " + subType);
                    break;
            }
            
        } catch (Exception e) {
            Logger.error("Error handling global chat response", e);
        }
    }

    private static void handleIncomingGlobalMessage(JsonObject response) {
        try {
            String senderName = response.get("senderName").getAsString();
            String message = response.get("message").getAsString();
            
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager != null && configManager.isLoaded()) {
                class_310 mc = class_310.method_1551();
                // Drops messages whose sender equals the local player's name, since
                // sendGlobalMessage already showed that line through ownMessageFormat.
                if (mc.field_1724 != null && senderName.equals(mc.field_1724.method_5477().getString())) {
                    return;
                }
            }
            
            // Without a loaded config there is no format to apply, so the message is not shown.
            if (configManager == null || !configManager.isLoaded()) {
                return;
            }
            
            ModConfig config = configManager.getConfig();
            
            // Placeholders are replaced in the order prefix, sender, message.
            String formattedMessage = config.globalChat.messageFormat
                .replace("{prefix}", config.globalChat.prefix)
                .replace("{sender}", senderName)
                .replace("{message}", message);
            
            sendChatMessage(formattedMessage);
            Logger.debug("Received global chat message from: " + senderName);
            
        } catch (Exception e) {
            Logger.error("Error handling incoming global chat message", e);
        }
    }

    /**
     * Returns the new enabled state, or false when the config is not loaded or the toggle throws.
     * The flipped value goes through configManager.save() before it is reported.
     */
    public static boolean toggleGlobalChat() {
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager == null || !configManager.isLoaded()) {
                Logger.warn("Cannot toggle global chat - configuration not loaded");
                return false;
            }

            ModConfig config = configManager.getConfig();
            config.globalChat.enabled = !config.globalChat.enabled;
            configManager.save();
            
            String status = config.globalChat.enabled ? "enabled" : "disabled";
            sendChatMessage("§aGlobal chat " + status);
            Logger.info("Global chat " + status);
            return config.globalChat.enabled;
            
        } catch (Exception e) {
            Logger.error("Error toggling global chat", e);
            sendChatMessage("§cError toggling global chat");
            return false;
        }
    }

    /**
     * Reports false before init, without a loaded config, or on any exception, so callers can
     * treat false as a reason not to send.
     */
    public static boolean isEnabled() {
        try {
            if (!initialized) {
                return false;
            }
            
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager == null || !configManager.isLoaded()) {
                return false;
            }
            
            return configManager.getConfig().globalChat.enabled;
        } catch (Exception e) {
            Logger.error("Error checking global chat enabled state", e);
            return false;
        }
    }

    /**
     * Ready means initialized, enabled in the config and connected, so a player can be enabled but
     * not ready while offline.
     */
    public static boolean isReady() {
        return initialized && isEnabled() && ConnectionManager.isConnected();
    }

    /**
     * Drops the text when no player exists, so lines produced during loading or on menus are lost
     * rather than queued.
     */
    private static void sendChatMessage(String message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(message), false);
        }
    }
}
