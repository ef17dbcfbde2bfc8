/*
 * Builds the client-side /poppy command tree and the handlers behind it. The handlers check input
 * and state, hand the work to GlobalChatManager, PrivateMessageManager or ConfigManager, and
 * answer in chat using § color codes. The subcommands are gc, pm, r, toggle gc, toggle pm and
 * status. A handler returns 0 when it rejects the input or state before acting, and 1 after acting
 * or after catching an exception. pm records its recipient as the last messaged player, which r
 * reuses as its target.
 */
package cyvator.utils.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.config.ModConstants;
import cyvator.utils.connection.ConnectionManager;
import cyvator.utils.globalchat.GlobalChatManager;
import cyvator.utils.logger.Logger;
import cyvator.utils.privatemsg.PrivateMessageManager;

@Environment(EnvType.CLIENT)
public class CommandHandler {

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // Only one root name is registered. The builder takes the name as a parameter, and every
        // subcommand hangs under it.
        registerMainCommands(dispatcher, "poppy");
    }

    private static void registerMainCommands(CommandDispatcher<FabricClientCommandSource> dispatcher, String commandName) {
        // Greedy arguments take the rest of the line, spaces included, so they come last. pm's
        // player argument is a single word, so "/poppy pm abc hi there" gives player abc and
        // message "hi there". toggle has only literal children and no executes of its own.
        dispatcher.register(ClientCommandManager.literal(commandName)
            .then(ClientCommandManager.literal("gc")
                .then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
                    .executes(CommandHandler::sendGlobalMessage)
                )
            )
            .then(ClientCommandManager.literal("pm")
                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                    .then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
                        .executes(CommandHandler::sendPrivateMessage)
                    )
                )
            )
            .then(ClientCommandManager.literal("r")
                .then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
                    .executes(CommandHandler::sendReply)
                )
            )
            .then(ClientCommandManager.literal("toggle")
                .then(ClientCommandManager.literal("gc")
                    .executes(CommandHandler::toggleGlobalChat)
                )
                .then(ClientCommandManager.literal("pm")
                    .executes(CommandHandler::togglePrivateMessaging)
                )
            )
            .then(ClientCommandManager.literal("status")
                .executes(CommandHandler::showStatus)
            )
        );
    }
    /**
     * The checks run in the order enabled, ready, empty, length. A disabled chat is reported
     * first, even when the message is also empty.
     */
    private static int sendGlobalMessage(CommandContext<FabricClientCommandSource> context) {
        try {
            String message = StringArgumentType.getString(context, "message");

            if (!GlobalChatManager.isEnabled()) {
                context.getSource().sendError(class_2561.method_43470("§cGlobal chat is disabled. Use §e/poppy toggle gc §cto enable it."));
                return 0;
            }

            if (!GlobalChatManager.isReady()) {
                context.getSource().sendError(class_2561.method_43470("§cGlobal chat is not available. Check your connection and try again."));
                return 0;
            }

            // trim is used only for this test. The untrimmed message is what gets measured and
            // sent.
            if (message.trim().isEmpty()) {
                context.getSource().sendError(class_2561.method_43470("§cCannot send empty message to global chat"));
                return 0;
            }

            // Length is measured on the raw string, leading and trailing spaces included, against
            // ModConstants.Validation.MAX_MESSAGE_LENGTH.
            if (message.length() > ModConstants.Validation.MAX_MESSAGE_LENGTH) {
                context.getSource().sendError(class_2561.method_43470("§cMessage too long for global chat (max 256 characters)"));
                return 0;
            }

            GlobalChatManager.sendGlobalMessage(message);
            // Only the first 50 characters go to the log. For example, a 200-character message is
            // logged as characters 0 to 49.
            Logger.debug("Global chat message sent via command: " + message.substring(0, Math.min(50, message.length())));

            return 1;
        } catch (Exception e) {
            Logger.error("Error sending global chat message via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError sending global chat message"));
            return 1;
        }
    }

    /**
     * Sends a private message, records the recipient for r, and echoes the outgoing message
     * locally when the configuration allows.
     */
    private static int sendPrivateMessage(CommandContext<FabricClientCommandSource> context) {
        try {
            String playerName = StringArgumentType.getString(context, "player");
            String message = StringArgumentType.getString(context, "message");

            if (playerName.trim().isEmpty()) {
                context.getSource().sendError(class_2561.method_43470("§cPlayer name cannot be empty"));
                return 0;
            }

            if (message.trim().isEmpty()) {
                context.getSource().sendError(class_2561.method_43470("§cMessage cannot be empty"));
                return 0;
            }

            // The recipient is recorded before the send, so it becomes the reply target even if
            // sendPrivateMessage throws.
            PrivateMessageManager.setLastMessagedPlayer(playerName);
            PrivateMessageManager.sendPrivateMessage(playerName, message);

            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager != null && configManager.isLoaded()) {
                ModConfig config = configManager.getConfig();
                // The local echo appears only when the manager is not in fallback mode and private
                // messaging is enabled. For example, a format of "To {recipient}: {message}" with
                // player abc and message hi shows "To abc: hi". Because {recipient} is replaced
                // first, a message that itself contains the text {recipient} is shown as typed.
                if (!PrivateMessageManager.isUsingFallbackMode && config.privateMessaging.enabled) {
                    String formattedMessage = config.privateMessaging.outgoingFormat
                            .replace("{recipient}", playerName)
                            .replace("{message}", message);
                    context.getSource().sendFeedback(class_2561.method_43470(formattedMessage));
                }
            }

            Logger.debug("Private message sent via command to: " + playerName);
            return 1;
        } catch (Exception e) {
            Logger.error("Error sending private message via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError sending private message"));
            return 1;
        }
    }

    /**
     * Replies to whoever PrivateMessageManager holds as the last messaged player. If nobody is
     * held, the handler returns 0 before checking the message.
     */
    private static int sendReply(CommandContext<FabricClientCommandSource> context) {
        try {
            String message = StringArgumentType.getString(context, "message");
            String lastPlayer = PrivateMessageManager.getLastMessagedPlayer();

            if (lastPlayer == null || lastPlayer.isEmpty()) {
                context.getSource().sendFeedback(class_2561.method_43470("§cYou have nobody to reply to"));
                return 0;
            }

            if (message.trim().isEmpty()) {
                context.getSource().sendError(class_2561.method_43470("§cMessage cannot be empty"));
                return 0;
            }

            // Unlike pm, this does not call setLastMessagedPlayer, so repeated replies keep the
            // same target.
            PrivateMessageManager.sendPrivateMessage(lastPlayer, message);

            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager != null && configManager.isLoaded()) {
                ModConfig config = configManager.getConfig();
                // Same echo rule and substitution order as in sendPrivateMessage, using the stored
                // target as the recipient.
                if (!PrivateMessageManager.isUsingFallbackMode && config.privateMessaging.enabled) {
                    String formattedMessage = config.privateMessaging.outgoingFormat
                            .replace("{recipient}", lastPlayer)
                            .replace("{message}", message);
                    context.getSource().sendFeedback(class_2561.method_43470(formattedMessage));
                }
            }

            Logger.debug("Reply sent via command to: " + lastPlayer);
            return 1;
        } catch (Exception e) {
            Logger.error("Error sending reply via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError sending reply"));
            return 1;
        }
    }

    private static int toggleGlobalChat(CommandContext<FabricClientCommandSource> context) {
        try {
            // toggleGlobalChat returns the state after the flip. That value drives both the status
            // line and the readiness note.
            boolean newState = GlobalChatManager.toggleGlobalChat();

            String status = newState ? "§aenabled" : "§cdisabled";
            context.getSource().sendFeedback(class_2561.method_43470("§6Global chat " + status + "§r"));

            // The note appears only when chat was just turned on but GlobalChatManager does not
            // report itself ready.
            if (newState && !GlobalChatManager.isReady()) {
                context.getSource().sendFeedback(class_2561.method_43470("§eNote: Global chat requires server connection and encryption keys"));
            }

            Logger.info("Global chat toggled via command: " + (newState ? "enabled" : "disabled"));
            return 1;
        } catch (Exception e) {
            Logger.error("Error toggling global chat via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError toggling global chat"));
            return 1;
        }
    }

    private static int togglePrivateMessaging(CommandContext<FabricClientCommandSource> context) {
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            // Returns 0 without flipping anything when there is no loaded configuration to change.
            if (configManager == null || !configManager.isLoaded()) {
                context.getSource().sendError(class_2561.method_43470("§cConfiguration not loaded"));
                return 0;
            }

            ModConfig config = configManager.getConfig();
            // Flips the shared config object in memory and then saves it. The pm and r echo checks
            // read this same field, so they see the new value on their next call.
            config.privateMessaging.enabled = !config.privateMessaging.enabled;
            configManager.save();

            String status = config.privateMessaging.enabled ? "§aenabled" : "§cdisabled";
            context.getSource().sendFeedback(class_2561.method_43470("§6Private messaging " + status + "§r"));

            Logger.info("Private messaging toggled via command: " + (config.privateMessaging.enabled ? "enabled" : "disabled"));
            return 1;
        } catch (Exception e) {
            Logger.error("Error toggling private messaging via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError toggling private messaging"));
            return 1;
        }
    }

    /**
     * Prints a status block line by line. Each section is read live from its manager, so the
     * output reflects the state at the moment the command runs.
     */
    private static int showStatus(CommandContext<FabricClientCommandSource> context) {
        try {
            context.getSource().sendFeedback(class_2561.method_43470("§6=== Mod Status ==="));

            boolean gcEnabled = GlobalChatManager.isEnabled();
            boolean gcReady = GlobalChatManager.isReady();
            // Combines two flags into three states: disabled, enabled but not ready (yellow
            // "Enabled (Not Ready)"), and ready.
            String gcStatus = gcEnabled ? (gcReady ? "§aReady" : "§eEnabled (Not Ready)") : "§cDisabled";
            context.getSource().sendFeedback(class_2561.method_43470("§6Global Chat: " + gcStatus));

            ConfigManager configManager = ConfigManager.getInstance();
            // Both private messaging lines are left out entirely when configuration is not loaded.
            if (configManager != null && configManager.isLoaded()) {
                ModConfig config = configManager.getConfig();
                boolean pmEnabled = config.privateMessaging.enabled;
                String pmStatus = pmEnabled ? "§aEnabled" : "§cDisabled";
                context.getSource().sendFeedback(class_2561.method_43470("§6Private Messaging: " + pmStatus));

                if (config.privateMessaging.alwaysFallbackToVanilla) {
                    context.getSource().sendFeedback(class_2561.method_43470("§ePrivate Messaging: Always using vanilla fallback"));
                }
            }

            boolean connected = ConnectionManager.isConnected();
            String connectionStatus = connected ? "§aConnected" : "§cDisconnected";
            context.getSource().sendFeedback(class_2561.method_43470("§6Server Connection: " + connectionStatus));

            String lastPlayer = PrivateMessageManager.getLastMessagedPlayer();
            // The last messaged line appears only when a reply target is set and not empty.
            if (lastPlayer != null && !lastPlayer.isEmpty()) {
                context.getSource().sendFeedback(class_2561.method_43470("§6Last messaged: §f" + lastPlayer));
            }

            context.getSource().sendFeedback(class_2561.method_43470("§6============================="));
            return 1;
        } catch (Exception e) {
            Logger.error("Error showing status via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError retrieving status"));
            return 1;
        }
    }
}
