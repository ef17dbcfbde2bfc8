/*
 * Registers the client-side poppy command and turns its two subcommands into calls on
 * GlobalChatManager. The toggle branch flips the stored setting and reports the new state. The gc
 * branch checks, in order, that global chat is enabled, ready, non-blank and within the length
 * limit, then hands the text to the manager. Failures are shown to the player and logged, and no
 * exception escapes into Brigadier.
 */
package cyvator.utils.globalchat;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

import cyvator.utils.config.ModConstants;
import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class GlobalChatCommand {

    /**
     * Builds "poppy toggle" and "poppy gc <message>". greedyString makes the message take the rest
     * of the input, spaces included, so "poppy gc hello there" sends "hello there".
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
            ClientCommandManager.literal("poppy")
                .then(ClientCommandManager.literal("toggle")
                    .executes(GlobalChatCommand::toggleGlobalChat))
                .then(ClientCommandManager.literal("gc")
                    .then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
                        .executes(GlobalChatCommand::sendGlobalMessage)))
        );
    }

    /**
     * Returns 1 even when the toggle throws, so Brigadier counts the command as run; the failure
     * is shown as an error line instead.
     */
    private static int toggleGlobalChat(CommandContext<FabricClientCommandSource> context) {
        try {
            boolean newState = GlobalChatManager.toggleGlobalChat();
            String status = newState ? "§aenabled" : "§cdisabled";
            
            context.getSource().sendFeedback(class_2561.method_43470("§6Global chat " + status + "§r"));
            
            // Enabling works without a connection, and this note tells the player that isReady
            // still fails until the manager is connected.
            if (newState && !GlobalChatManager.isReady()) {
                context.getSource().sendFeedback(class_2561.method_43470("§eNote: Global chat requires server connection and encryption keys"));
            }
            
            Logger.info("Global chat toggled via command: " + (newState ? "enabled" : "disabled"));
            
        } catch (Exception e) {
            Logger.error("Error toggling global chat via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError toggling global chat"));
        }
        
        return 1;
    }

    private static int sendGlobalMessage(CommandContext<FabricClientCommandSource> context) {
        try {
            String message = StringArgumentType.getString(context, "message");

            // Each failing check returns 0 without sending anything. The enabled check comes
            // first, so a disabled player sees that reason rather than a connection hint.
            if (!GlobalChatManager.isEnabled()) {
                context.getSource().sendError(class_2561.method_43470("§cGlobal chat is disabled. Use §e/cyvator globalChat §cto enable it."));
                return 0;
            }
            
            if (!GlobalChatManager.isReady()) {
                context.getSource().sendError(class_2561.method_43470("§cGlobal chat is not available. Check your connection and try again."));
                return 0;
            }
            
            if (message.trim().isEmpty()) {
                context.getSource().sendError(class_2561.method_43470("§cCannot send empty message to global chat"));
                return 0;
            }
            
            // The length test counts the raw text, including leading and trailing spaces that the
            // blank test ignores.
            if (message.length() > ModConstants.Validation.MAX_MESSAGE_LENGTH) {
                context.getSource().sendError(class_2561.method_43470("§cMessage too long for global chat (max 256 characters)"));
                return 0;
            }
            
            GlobalChatManager.sendGlobalMessage(message);
            // Only the first 50 characters reach the debug log, so a 200-character message is
            // logged as its first 50.
            Logger.debug("Global chat message sent via command: " + message.substring(0, Math.min(50, message.length())));
            
        } catch (Exception e) {
            Logger.error("Error sending global chat message via command", e);
            context.getSource().sendError(class_2561.method_43470("§cError sending global chat message"));
        }
        
        return 1;
    }
}
