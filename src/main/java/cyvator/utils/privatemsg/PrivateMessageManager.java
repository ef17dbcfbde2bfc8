package cyvator.utils.privatemsg;

import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.connection.ConnectionManager;
import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class PrivateMessageManager {
	/**
	 * Reply target for /r. It is set by sends, by setLastMessagedPlayer and by incoming messages.
	 * It also picks which queue the player_not_found and no_public_key replies fall back on.
	 */
	private static String lastMessagedPlayer = null;
	/**
	 * Per-recipient FIFO of texts awaiting a key response or fallback; entries are removed as soon
	 * as their queue empties, so containsKey implies a non-empty queue.
	 */
	private static final Map<String, Deque<String>> pendingMessages = new HashMap<>();
	/**
	 * Limits the no-connection warning to once until a connected send resets it.
	 */
	private static boolean noConnectionWarningShown = false;

	public static void init() {
		if (!PGPKeyManager.hasKeyPair()) {
			PGPKeyManager.generateKeyPair();
			Logger.debug("Generated shared PGP keys for messaging systems");
		}
		else {
			Logger.debug("Using existing shared PGP keys for private messaging");
		}
		noConnectionWarningShown = false;
		Logger.info("Private messaging system initialized with shared encryption keys");
		// Upload the public key after a short delay on a background thread
		new Thread(() -> {
			try {
				// The two-second wait runs off the calling thread so init returns at once; an
				// interrupt restores the flag and skips the upload.
				Thread.sleep(2000);
				uploadPublicKey();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Runs on the background thread started by init; the server's public_key_uploaded reply is
	 * only logged, in handlePrivateMessageResponse.
	 */
	private static void uploadPublicKey() {
		if (!PGPKeyManager.hasKeyPair()) {
			Logger.warn("No key pair available to upload");
			return;
		}

		String publicKey = PGPKeyManager.getPublicKeyString();
		if (publicKey == null) {
			Logger.warn("Failed to get public key string");
			return;
		}

		Logger.debug("Preparing to upload public key");

		JsonObject uploadMessage = new JsonObject();
		uploadMessage.addProperty("type", "upload_public_key");
		uploadMessage.addProperty("publicKey", publicKey);
		ConnectionManager.sendMessage(uploadMessage.toString());
		Logger.info("Public key upload message sent to server");
	}

	/**
	 * Records whether the latest routing decision used vanilla; PrivateMessageCommand reads it
	 * right after sending to decide on a local echo.
	 */
	public static boolean isUsingFallbackMode = false;

	public static void sendPrivateMessage(String playerName, String message) {
		if (playerName == null || message == null) {
			Logger.warn("Cannot send message: player name or message is null");
			return;
		}
		try {
			lastMessagedPlayer = playerName;
			// The text is queued before any config or connection check, so if the config is not
			// loaded it stays queued and nothing is sent.
			pendingMessages.computeIfAbsent(playerName, name -> new ArrayDeque<>()).add(message);
			ConfigManager configManager = ConfigManager.getInstance();
			if (configManager == null || !configManager.isLoaded()) {
				return;
			}
			ModConfig config = configManager.getConfig();
			// Configuration wins over connectivity: with messaging disabled or
			// alwaysFallbackToVanilla set, no key request is made.
			if (!config.privateMessaging.enabled || config.privateMessaging.alwaysFallbackToVanilla) {
				Logger.debug("Using vanilla messaging due to configuration settings");
				isUsingFallbackMode = true;
				fallbackToVanillaMessage(playerName, message);
				return;
			}
			if (!ConnectionManager.isConnected()) {
				if (!noConnectionWarningShown) {
					Logger.warn("No server connection, falling back to vanilla messaging");
					noConnectionWarningShown = true;
				}
				isUsingFallbackMode = true;
				fallbackToVanillaMessage(playerName, message);
				return;
			}
			// A working connection clears both flags so a later disconnect warns again.
			isUsingFallbackMode = false;
			noConnectionWarningShown = false;
			if (!PGPKeyManager.hasKeyPair()) {
				Logger.warn("No encryption keys available");
				sendChatMessage("§cPrivate messaging not available - no encryption keys");
				fallbackToVanillaMessage(playerName, message);
				return;
			}
			try {
				// The message is encrypted and sent once the recipient's public key arrives
				JsonObject keyRequest = new JsonObject();
				keyRequest.addProperty("type", "request_public_key");
				keyRequest.addProperty("playerName", playerName);
				ConnectionManager.sendMessage(keyRequest.toString());
				Logger.debug("Requesting public key for player: " + playerName);
			} catch (Exception e) {
				Logger.error("Failed to check user connection", e);
				sendChatMessage("§cConnection issue, falling back to vanilla messaging");
				fallbackToVanillaMessage(playerName, message);
			}
		} catch (Exception e) {
			Logger.error("Error in sendPrivateMessage", e);
			fallbackToVanillaMessage(playerName, message);
		}
	}

	private static String lastLoggedPlayer = null;
	private static long lastLogTime = 0;
	/**
	 * Throttle for the fallback info log: it repeats for the same player only after more than 5000
	 * ms, so it logs at 1000 and 7000 ms but not at 4000 ms.
	 */
	private static final long LOG_COOLDOWN = 5000;

	private static void fallbackToVanillaMessage(String playerName, String message) {
		class_310 mc = class_310.method_1551();
		// Without a local player or its connection nothing is sent and the text stays in
		// pendingMessages.
		if (mc.field_1724 == null || mc.field_1724.field_3944 == null) {
			return;
		}
		lastMessagedPlayer = playerName;
		long currentTime = System.currentTimeMillis();
		if (!playerName.equals(lastLoggedPlayer) || currentTime - lastLogTime > LOG_COOLDOWN) {
			Logger.info("Falling back to vanilla messaging for: " + playerName);
			lastLogTime = currentTime;
			lastLoggedPlayer = playerName;
		}
		ConfigManager configManager = ConfigManager.getInstance();
		if (configManager == null || !configManager.isLoaded()) {
			return;
		}
		ModConfig config = configManager.getConfig();
		try {
			// Null or empty settings fall back to defaults, so with both unset Steve and hi become
			// "msg Steve hi".
			String command = config.privateMessaging.fallbackVanillaCommand != null && !config.privateMessaging.fallbackVanillaCommand.isEmpty()
					? config.privateMessaging.fallbackVanillaCommand : "msg";
			String syntax = config.privateMessaging.fallbackCommandSyntax != null && !config.privateMessaging.fallbackCommandSyntax.isEmpty()
					? config.privateMessaging.fallbackCommandSyntax : "{command} {player} {message}";
			String formattedCommand = syntax
					.replace("{command}", command)
					.replace("{player}", playerName)
					.replace("{message}", message);
			mc.field_1724.field_3944.method_45730(formattedCommand);
			Logger.debug("Sent message over Minecraft server using command format: " + formattedCommand);
			// Removes one matching entry, only after the command was passed on; returning null
			// deletes the map entry once the queue is empty.
			pendingMessages.computeIfPresent(playerName, (name, queue) -> {
				queue.remove(message);
				return queue.isEmpty() ? null : queue;
			});
		} catch (Exception e) {
			Logger.error("Error sending message over Minecraft server", e);
			sendChatMessage("§cCouldn't send message to " + playerName);
		}
	}

	public static String getLastMessagedPlayer() {
		return lastMessagedPlayer;
	}

	public static void setLastMessagedPlayer(String playerName) {
		lastMessagedPlayer = playerName;
	}

	/**
	 * Dispatches on subType; only the first two cases read payload data, and the not-found and
	 * no-key cases retry the head of lastMessagedPlayer's queue, not a name from the response.
	 */
	public static void handlePrivateMessageResponse(JsonObject response) {
		String subType = response.get("subType").getAsString();
		switch (subType) {
			case "public_key_response" -> handlePublicKeyResponse(response);
			case "private_message" -> handleIncomingPrivateMessage(response);
			case "player_not_found" -> {
				Logger.warn("Player not found or not connected");
				if (lastMessagedPlayer != null && pendingMessages.containsKey(lastMessagedPlayer)) {
					Logger.info("Attempting fallback to vanilla messaging for player not found: " + lastMessagedPlayer);
					// peek leaves the text queued; fallbackToVanillaMessage removes it only once
					// the command has been passed on.
					fallbackToVanillaMessage(lastMessagedPlayer, pendingMessages.get(lastMessagedPlayer).peek());
				}
			}
			case "no_public_key" -> {
				Logger.warn("Player does not have encryption enabled");
				if (lastMessagedPlayer != null && pendingMessages.containsKey(lastMessagedPlayer)) {
					Logger.info("Attempting fallback to vanilla messaging for player without public key: " + lastMessagedPlayer);
					fallbackToVanillaMessage(lastMessagedPlayer, pendingMessages.get(lastMessagedPlayer).peek());
				}
			}
			case "message_sent" -> Logger.info("Private message sent successfully");
			case "public_key_uploaded" -> Logger.info("Public key uploaded successfully");
			default -> Logger.warn("Unknown private message response type: " + subType);
		}
	}

	private static void handlePublicKeyResponse(JsonObject response) {
		String playerName = null;
		String pendingMessage = null;
		try {
			playerName = response.get("playerName").getAsString();
			String publicKey = response.get("publicKey").getAsString();
			Deque<String> queue = pendingMessages.get(playerName);
			// poll takes the oldest text, so key replies are matched to messages in send order; an
			// emptied queue is removed so the map holds no empty entries.
			pendingMessage = queue == null ? null : queue.poll();
			if (queue != null && queue.isEmpty()) {
				pendingMessages.remove(playerName);
			}
			if (pendingMessage == null) {
				Logger.debug("No pending message found for " + playerName);
				return;
			}

			String encryptedMessage = PGPKeyManager.encryptMessage(pendingMessage, publicKey);
			// The text is already dequeued here, so a failed encryption drops it without a vanilla
			// retry.
			if (encryptedMessage == null) {
				sendChatMessage("Failed to encrypt message");
				return;
			}

			JsonObject sendMessage = new JsonObject();
			sendMessage.addProperty("type", "send_private_message");
			sendMessage.addProperty("recipientName", playerName);
			sendMessage.addProperty("encryptedMessage", encryptedMessage);
			ConnectionManager.sendMessage(sendMessage.toString());
			Logger.info("Sent encrypted message to: " + playerName);
		}
		catch (Exception e) {
			Logger.error("Error handling public key response", e);
			sendChatMessage("Failed to handle public key response");
			// pendingMessage is set only after the queue was read, so the fallback runs only when
			// a text was actually dequeued before the failure.
			if (pendingMessage != null) {
				fallbackToVanillaMessage(playerName, pendingMessage);
			}
		}
	}

	private static void handleIncomingPrivateMessage(JsonObject response) {
		String senderName = response.get("senderName").getAsString();
		String encryptedMessage = response.get("encryptedMessage").getAsString();
		// The sender becomes the /r target even when decryption fails below.
		setLastMessagedPlayer(senderName);
		String decryptedMessage = PGPKeyManager.decryptMessage(encryptedMessage);
		if (decryptedMessage == null) {
			Logger.warn("Failed to decrypt message from " + senderName);
			sendChatMessage("§cFailed to decrypt message from " + senderName);
			return;
		}

		ConfigManager configManager = ConfigManager.getInstance();
		// Without a loaded config the decrypted text is not shown anywhere.
		if (configManager != null && configManager.isLoaded()) {
			ModConfig config = configManager.getConfig();
			String formattedMessage = config.privateMessaging.incomingFormat
					.replace("{sender}", senderName)
					.replace("{message}", decryptedMessage);
			sendChatMessage(formattedMessage);
			Logger.info("Received private message from: " + senderName);
		}
	}

	private static void sendChatMessage(String message) {
		class_310 mc = class_310.method_1551();
		// Chat feedback is dropped while no local player exists.
		if (mc.field_1724 != null) {
			mc.field_1724.method_7353(class_2561.method_43470(message), false);
		}
	}
}
