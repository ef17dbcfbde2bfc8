package cyvator.utils.privatemsg;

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

@Environment(EnvType.CLIENT)
public class PrivateMessageCommand {
	public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
		// word() stops at the first space, so the player name is one token and greedyString takes
		// everything after it, spaces included.
		dispatcher.register(ClientCommandManager.literal("pmsg")
				.then(ClientCommandManager.argument("player", StringArgumentType.word())
						.then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
								.executes(PrivateMessageCommand::sendPrivateMessage))));

		dispatcher.register(ClientCommandManager.literal("r")
				.then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
						.executes(PrivateMessageCommand::sendReply)));
	}

	private static int sendPrivateMessage(CommandContext<FabricClientCommandSource> context) {
		String playerName = StringArgumentType.getString(context, "player");
		String message = StringArgumentType.getString(context, "message");

		PrivateMessageManager.setLastMessagedPlayer(playerName);
		PrivateMessageManager.sendPrivateMessage(playerName, message);

		ConfigManager configManager = ConfigManager.getInstance();
		ModConfig config = configManager.getConfig();
		// In fallback mode the text goes through the vanilla command path, so no local echo is
		// shown; for example format "To {recipient}: {message}" with Steve and hi shows "To Steve:
		// hi".
		if (!PrivateMessageManager.isUsingFallbackMode) {
			String formattedMessage = config.privateMessaging.outgoingFormat
					.replace("{recipient}", playerName)
					.replace("{message}", message);
			context.getSource().sendFeedback(class_2561.method_43470(formattedMessage));
		}
		return 1;
	}

	private static int sendReply(CommandContext<FabricClientCommandSource> context) {
		String message = StringArgumentType.getString(context, "message");
		String lastPlayer = PrivateMessageManager.getLastMessagedPlayer();

		// Returning 0 marks the command as failed when no partner has been recorded yet, from
		// either a sent or a received message.
		if (lastPlayer == null || lastPlayer.isEmpty()) {
			context.getSource().sendFeedback(class_2561.method_43470("You have nobody to reply to"));
			return 0;
		}
		PrivateMessageManager.sendPrivateMessage(lastPlayer, message);

		ConfigManager configManager = ConfigManager.getInstance();
		ModConfig config = configManager.getConfig();
		if (!PrivateMessageManager.isUsingFallbackMode) {
			String formattedMessage = config.privateMessaging.outgoingFormat
					.replace("{recipient}", lastPlayer)
					.replace("{message}", message);
			context.getSource().sendFeedback(class_2561.method_43470(formattedMessage));
		}
		return 1;
	}
}
