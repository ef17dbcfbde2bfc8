/*
 * Keeps one WebSocket client to a relay server, authenticates it with the session UUID whenever it
 * opens, and routes incoming JSON messages by their "type" field to the global chat and private
 * message handlers. init builds the client and connects it. onClose and onError schedule backoff
 * reconnects on a new thread, and each of those calls init again to build a fresh client. The
 * static volatile flags are shared between the socket's callback thread, the reconnect threads and
 * callers of sendMessage. disconnect clears shouldReconnect so the close it causes does not start
 * reconnection, and reconnect sets it again.
 */
package cyvator.utils.connection;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URISyntaxException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import cyvator.utils.globalchat.GlobalChatManager;
import cyvator.utils.logger.Logger;
import cyvator.utils.privatemsg.PrivateMessageManager;

/**
 * Manages WebSocket connection for messaging features
 * Handles authentication and message routing
 */
@Environment(EnvType.CLIENT)
public class ConnectionManager {
    /**
     * Replaced with a new instance on every init call, including each reconnect attempt.
     */
    private static WebSocketClient client;
    /**
     * Read once at class load from the system property cyvator.relay.url, falling back to the
     * default address when the property is unset.
     */
    private static final String SERVER_URL = System.getProperty("cyvator.relay.url", "wss://mc.quillby.example/ws");
    private static final Gson gson = new Gson();
    
    /**
     * Set true only by an auth_success message and cleared on close, error and auth_failed;
     * isConnected requires it.
     */
    private static volatile boolean isAuthenticated = false;
    /**
     * Cleared by disconnect so that the close it triggers does not schedule a reconnect; reconnect
     * sets it back to true.
     */
    private static volatile boolean shouldReconnect = true;
    /**
     * Prevents a second schedule when both onError and onClose fire for the same failure.
     */
    private static volatile boolean isReconnecting = false;
    /**
     * Counts scheduled attempts up to MAX_RECONNECT_ATTEMPTS and is reset to 0 whenever a
     * connection opens.
     */
    private static volatile int reconnectAttempts = 0;
    private static final int MAX_RECONNECT_ATTEMPTS = 10;
    private static final int BASE_RECONNECT_DELAY = 2000; // 2 seconds
    
    public static void init() {
        try {
            URI serverUri = new URI(SERVER_URL);
            client = new WebSocketClient(serverUri) {
                
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Logger.info("Connected to WebSocket server");
                    isReconnecting = false;
                    reconnectAttempts = 0;
                    // Runs on every open, so a reconnected session authenticates again.
                    authenticate();
                }
                
                @Override
                public void onMessage(String message) {
                    Logger.debug("Received message: " + message);
                    handleMessage(message);
                }
                
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Logger.warn("WebSocket connection closed: " + reason + " (Code: " + code + ", Remote: " + remote + ")");
                    isAuthenticated = false;
                    
                    // Only schedule reconnection if enabled and not already reconnecting
                    if (shouldReconnect && !isReconnecting) {
                        scheduleReconnect();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Logger.error("WebSocket error", ex);
                    isAuthenticated = false;
                    
                    // Only schedule reconnection if enabled and not already reconnecting
                    if (shouldReconnect && !isReconnecting) {
                        scheduleReconnect();
                    }
                }
            };
            
            // Connect to the server
            connect();
            
        } catch (URISyntaxException e) {
            Logger.error("Invalid WebSocket server URI", e);
        }
    }
    
    public static void connect() {
        // Does nothing when init failed on a bad URI (client null) or when the socket is already
        // open.
        if (client != null && !client.isOpen()) {
            Logger.info("Connecting to WebSocket server...");
            // A client connects only once: one that closed is started again by reconnect(), and one
            // still connecting is left to finish
            if (client.isClosed() || client.isClosing()) {
                client.reconnect();
            } else if (client.getSocket() == null) {
                client.connect();
            }
        }
    }
    
    public static void disconnect() {
        shouldReconnect = false; // Disable auto-reconnection
        if (client != null && client.isOpen()) {
            Logger.info("Disconnecting from WebSocket server...");
            client.close();
        }
    }
    
    public static void reconnect() {
        // disconnect must come first: it clears shouldReconnect, so the close it causes does not
        // schedule a backoff reconnect alongside this one.
        disconnect();
        // Small delay before reconnecting
        try {
            // Blocks the calling thread for one second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shouldReconnect = true;
        connect();
    }
    
    private static void handleMessage(String message) {
        try {
            // Malformed JSON, a missing "type" or a non-object "data" throws, and the catch below
            // logs it and drops the message.
            JsonObject messageObj = gson.fromJson(message, JsonObject.class);
            String type = messageObj.get("type").getAsString();
            
            switch (type) {
                case "auth_success":
                    Logger.info("Authentication successful");
                    isAuthenticated = true;

                    // Short delay, then trigger messaging systems
                    Logger.debug("Triggering messaging systems initialization after authentication");
                    // Runs on its own thread so the one-second wait does not block the socket's
                    // callback thread. Every auth_success, including those after reconnects, calls
                    // both init methods again.
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000); // 1 second delay
                            GlobalChatManager.init();
                            PrivateMessageManager.init();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }).start();
                    break;

                case "auth_failed":
                    Logger.warn("Authentication failed: ");
                    isAuthenticated = false;
                    break;

                case "error":
                    Logger.warn("Server error");
                    break;
                    
                case "private_message_response":
                    // Handle private message response
                    if (messageObj.has("data")) {
                        // A message without "data" is ignored without logging.
                        PrivateMessageManager.handlePrivateMessageResponse(
                            messageObj.get("data").getAsJsonObject()
                        );
                    }
                    break;
                    
                case "global_chat_response":
                    // Handle global chat response
                    if (messageObj.has("data")) {
                        GlobalChatManager.handleGlobalChatResponse(
                            messageObj.get("data").getAsJsonObject()
                        );
                    }
                    break;
                    
                default:
                    Logger.warn("Unknown message type: " + type);
                    break;
            }
            
        } catch (Exception e) {
            Logger.error("Error parsing message", e);
        }
    }
    
    /**
     * Only the UUID is sent; the username appears only in the debug log.
     */
    private static void authenticate() {
        if (client != null && client.isOpen()) {
            try {
                // Get player UUID and username
                class_310 mc = class_310.method_1551();
                // With no user session the method returns without sending, so the connection stays
                // open but unauthenticated.
                if (mc.method_1548() == null) {
                    Logger.warn("Cannot authenticate: No user session");
                    return;
                }

                String uuid = mc.method_1548().method_44717().toString();
                String username = mc.method_1548().method_1676();
                
                Logger.debug("Attempting authentication for: " + username + " (UUID: " + uuid + ")");
                
                JsonObject authMessage = new JsonObject();
                authMessage.addProperty("type", "auth");
                authMessage.addProperty("uuid", uuid);
                
                String authJson = gson.toJson(authMessage);
                client.send(authJson);
                Logger.debug("Authentication message sent for user: " + username);
                
            } catch (Exception e) {
                Logger.error("Error during authentication", e);
            }
        } else {
            Logger.warn("Cannot authenticate: WebSocket not connected");
        }
    }
    
    private static void scheduleReconnect() {
        // Once ten attempts have been scheduled, no further reconnects happen until a successful
        // open resets the count.
        if (isReconnecting || reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                Logger.warn("Max reconnection attempts reached. Stopping reconnection.");
            }
            return;
        }
        
        isReconnecting = true;
        reconnectAttempts++;
        
        // Exponential backoff: 2s, 4s, 8s, 16s, etc.
        int delay = Math.min(BASE_RECONNECT_DELAY * (int) Math.pow(2, reconnectAttempts - 1), 30000); // Max 30 seconds
        
        Logger.info("Scheduling reconnection attempt " + reconnectAttempts + "/" + MAX_RECONNECT_ATTEMPTS + " in " + (delay/1000) + " seconds...");
        
        // Schedule reconnection
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                // A disconnect during the sleep clears shouldReconnect and cancels the attempt.
                if (shouldReconnect && isReconnecting) {
                    // Cleared first, so that a failed attempt schedules the next one
                    isReconnecting = false;
                    Logger.debug("Attempting to reconnect to WebSocket server... (Attempt " + reconnectAttempts + ")");
                    try {
                        // init builds a new client whose socket is unset, so connect starts it. A
                        // failure then arrives through onError or onClose, and because
                        // isReconnecting is already false, that callback schedules the next
                        // attempt.
                        init();
                    } catch (Exception e) {
                        Logger.error("Reconnection attempt failed", e);
                        isReconnecting = false;
                        // Try again if we haven't reached max attempts
                        scheduleReconnect();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupted sleep abandons the attempt and clears the flag so that a later
                // failure can schedule again.
                isReconnecting = false;
            }
        }).start();
    }
    
    // Keep track of connection errors to throttle logging
    private static long lastConnectionErrorLog = 0;
    /**
     * With lastConnectionErrorLog starting at 0, the first failed send always logs. Failures
     * within the next 10 seconds stay silent.
     */
    private static final long MIN_LOG_INTERVAL = 10000; // Only log once every 10 seconds

    public static void sendMessage(String message) {
        if (client != null && client.isOpen()) {
            client.send(message);
        } else {
            // Only log connection errors periodically to avoid spam
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastConnectionErrorLog > MIN_LOG_INTERVAL) {
                Logger.warn("Cannot send message: WebSocket not connected");
                lastConnectionErrorLog = currentTime;
            }

            // If not connected and not already reconnecting, try to reconnect
            if (shouldReconnect && !isReconnecting) {
                // connect acts only on the existing client: a closed client is restarted, while a
                // client still connecting is left alone.
                connect();
            }
        }
    }
    
    public static boolean isConnected() {
        try {
            // True only when the socket is open and the server has answered auth_success.
            return client != null && client.isOpen() && isAuthenticated;
        } catch (Exception e) {
            Logger.warn("Error checking connection status: " + e.getMessage());
            return false;
        }
    }
}
