// Stand-in for the mod's messaging relay (wss://mc.quillby.example/ws), which can't be had here: a
// WebSocket server on loopback that signs in the players it serves by their offline-mode UUIDs and
// routes global and private messages between them. Private messages pass as the clients encrypted
// them: it never decrypts.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class RelayServer extends WebSocketServer {
    private final Map<String, String> servedNames = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> signedIn = new ConcurrentHashMap<>();
    private final Map<String, String> publicKeys = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public RelayServer(int port, Collection<String> players) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        players.forEach(name -> servedNames.put(offlineUuid(name).toString(), name));
        setReuseAddr(true);
    }

    /** The UUID an offline-mode server gives a player of that name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the relay and waits until it listens. */
    public static RelayServer launch(int port, Collection<String> players) throws InterruptedException {
        RelayServer relay = new RelayServer(port, players);
        relay.start();
        if (!relay.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("Relay did not start on port " + port);
        }
        return relay;
    }

    @Override
    public void onStart() {
        System.out.println("[relay] listening on ws://localhost:" + getPort() + "/ws for " + servedNames.values());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String name = signedIn.remove(conn);
        if (name != null) {
            publicKeys.remove(name);
            System.out.println("[relay] " + name + " left");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[relay] error: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String name = signedIn.get(conn);
        System.out.println("[relay] from " + (name == null ? "?" : name) + ": " + text);
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String type = request.get("type").getAsString();
        if (type.equals("auth")) {
            String player = servedNames.get(request.get("uuid").getAsString());
            if (player == null) {
                conn.send(message("auth_failed", null).toString());
                return;
            }
            signedIn.values().remove(player);
            signedIn.put(conn, player);
            conn.send(message("auth_success", null).toString());
            return;
        }
        if (name == null) {
            conn.send(message("error", null).toString());
            return;
        }
        switch (type) {
            case "send_global_message" -> {
                JsonObject incoming = data("global_message");
                incoming.addProperty("senderName", name);
                incoming.addProperty("message", request.get("message").getAsString());
                String broadcast = message("global_chat_response", incoming).toString();
                signedIn.keySet().forEach(client -> client.send(broadcast));
                conn.send(message("global_chat_response", data("message_sent")).toString());
            }
            case "upload_public_key" -> {
                publicKeys.put(name, request.get("publicKey").getAsString());
                conn.send(message("private_message_response", data("public_key_uploaded")).toString());
            }
            case "request_public_key" -> {
                String player = request.get("playerName").getAsString();
                String key = publicKeys.get(player);
                JsonObject answer = data(!signedIn.containsValue(player) ? "player_not_found" : key == null ? "no_public_key" : "public_key_response");
                answer.addProperty("playerName", player);
                if (key != null) {
                    answer.addProperty("publicKey", key);
                }
                conn.send(message("private_message_response", answer).toString());
            }
            case "send_private_message" -> {
                String recipient = request.get("recipientName").getAsString();
                WebSocket target = signedIn.entrySet().stream().filter(e -> e.getValue().equals(recipient))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                if (target == null) {
                    conn.send(message("private_message_response", data("player_not_found")).toString());
                    return;
                }
                JsonObject delivered = data("private_message");
                delivered.addProperty("senderName", name);
                delivered.addProperty("encryptedMessage", request.get("encryptedMessage").getAsString());
                target.send(message("private_message_response", delivered).toString());
                conn.send(message("private_message_response", data("message_sent")).toString());
            }
            default -> conn.send(message("error", null).toString());
        }
    }

    private static JsonObject data(String subType) {
        JsonObject data = new JsonObject();
        data.addProperty("subType", subType);
        return data;
    }

    private static JsonObject message(String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        if (data != null) {
            message.add("data", data);
        }
        return message;
    }
}
