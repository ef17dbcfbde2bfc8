/*
 * Runs Alice's game client against a relay server that only starts after the client has begun
 * retrying, while the test plays Bob over a WebSocket of its own. The tests run in their declared
 * order and share static state: start picks the port, the first test launches the relay and
 * connects Bob, the next two use Bob, and the last stops and relaunches the relay. Assertions read
 * what Alice's client prints through Console, mostly from a mark taken just before each step, so
 * that earlier output cannot satisfy them.
 */
package cyvator.utils.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import cyvator.utils.Console;
import cyvator.utils.privatemsg.PGPKeyManager;
import stubs.GameClient;
import stubs.RelayServer;

/**
 * Alice's client against the relay stand-in, which is down when she starts. The test speaks for Bob
 * over a WebSocket of its own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RelayTest {
	/**
	 * A free port found in start; the relay URL and the update API both point at it, and nothing
	 * listens there until the first test launches the relay.
	 */
	static int port;
	static RelayServer relay;
	static GameClient alice;
	static Bob bob;

	@BeforeAll
	static void start() throws Exception {
		Console.capture();
		// Removes any saved config so the client starts from nothing left on disk by an earlier
		// run.
		Files.deleteIfExists(Path.of("config", "cyvator.json"));
		// Port 0 lets the OS pick a free port; the socket is closed at once so the relay can bind
		// that port later.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("cyvator.relay.url", "ws://localhost:" + port + "/ws");
		System.setProperty("cyvator.update.api", "http://localhost:" + port + "/v2");
		alice = new GameClient("Alice");
		alice.start(RelayTest.class.getClassLoader());
	}

	@AfterAll
	static void stop() throws Exception {
		// relay is reassigned by the tests, so this stops whichever instance they launched last.
		relay.stop();
	}

	/**
	 * Bob's client, as the test plays it: what the relay sends him is queued.
	 */
	static class Bob extends WebSocketClient {
		/**
		 * Filled by the WebSocket listener thread in onMessage and drained by next on the test
		 * thread; the blocking queue is the handoff between the two.
		 */
		final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

		Bob() throws Exception {
			super(new URI("ws://localhost:" + port + "/ws"));
			// Fails the test unless the connection opens within 5 seconds.
			assertTrue(connectBlocking(5, TimeUnit.SECONDS));
			// Bob authenticates with the relay's offline UUID for "Bob", and his first reply must
			// be auth_success; next(null) returns that whole message.
			send("{\"type\":\"auth\",\"uuid\":\"" + RelayServer.offlineUuid("Bob") + "\"}");
			assertEquals("auth_success", next(null).get("type").getAsString());
		}

		/**
		 * properties are name/value pairs, for example send("upload_public_key", "publicKey", key)
		 * gives {"type":"upload_public_key","publicKey":key}; an odd count throws
		 * ArrayIndexOutOfBoundsException.
		 */
		void send(String type, String... properties) {
			JsonObject message = new JsonObject();
			message.addProperty("type", type);
			for (int i = 0; i < properties.length; i += 2) {
				message.addProperty(properties[i], properties[i + 1]);
			}
			send(message.toString());
		}

		@Override
		public void onMessage(String message) {
			// Runs on the client's thread; a message that is not a JSON object throws there and is
			// never queued.
			received.add(JsonParser.parseString(message).getAsJsonObject());
		}

		/**
		 * The next message of that subtype (any message when null), skipping others.
		 */
		JsonObject next(String subType) throws InterruptedException {
			// Each poll waits up to 10 seconds, so next fails only after 10 quiet seconds;
			// messages skipped on the way are dropped for good.
			for (JsonObject message = received.poll(10, TimeUnit.SECONDS); message != null; message = received.poll(10, TimeUnit.SECONDS)) {
				// && binds tighter than ||, so a null subType accepts every message and otherwise
				// the message needs a data object whose subType matches.
				if (subType == null || message.has("data") && subType.equals(message.getAsJsonObject("data").get("subType").getAsString())) {
					// With a subtype, only the data object is returned, for example
					// {"subType":"private_message","encryptedMessage":...}, not the envelope
					// around it.
					return subType == null ? message : message.getAsJsonObject("data");
				}
			}
			throw new AssertionError("Bob got no " + subType);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	@Test
	@Order(1)
	void relayThatIsDownAtStartIsRetriedWithBackoff() throws Exception {
		// Mark 0 searches all captured output; retries double their delay, 2 then 4 seconds, out
		// of 10 attempts.
		assertTrue(Console.await(0, "Scheduling reconnection attempt 1/10 in 2 seconds", 10));
		assertTrue(Console.await(0, "Scheduling reconnection attempt 2/10 in 4 seconds", 10));
		// Launched only after two retries were seen, knowing Alice and Bob as users.
		relay = RelayServer.launch(port, List.of("Alice", "Bob"));
		assertTrue(Console.await(0, "Authentication successful", 10));
		assertTrue(Console.await(0, "Public key uploaded successfully", 10));

		// since is read right after input, so the status line must be printed before input
		// returns.
		int mark = Console.mark();
		alice.input("/poppy status");
		assertTrue(Console.since(mark).contains("[chat] Server Connection: Connected"));
		// Bob connects only once the relay is up; the later tests use this instance.
		bob = new Bob();
	}

	@Test
	@Order(2)
	void privateMessagesCrossTheRelayEncrypted() throws Exception {
		int mark = Console.mark();
		// With no key uploaded for Bob yet, and for Carol, who is not a relay user, the message
		// goes out as the server's msg command.
		alice.input("/poppy pm Bob before any key");
		assertTrue(Console.await(mark, "[server] command: msg Bob before any key", 10));
		alice.input("/poppy pm Carol hi");
		assertTrue(Console.await(mark, "[server] command: msg Carol hi", 10));

		// Bob shows Alice's own public key as his, so that the test can read what reaches him
		String aliceKey = PGPKeyManager.getPublicKeyString();
		bob.send("upload_public_key", "publicKey", aliceKey);
		// Waits for the relay's confirmation so the key is stored before Alice sends.
		bob.next("public_key_uploaded");
		alice.input("/poppy pm Bob hi there");
		// The message must be PGP-armored, must not carry the plain text, and must decrypt with
		// Alice's private key, since Bob's uploaded key is hers.
		String armored = bob.next("private_message").get("encryptedMessage").getAsString();
		assertTrue(armored.startsWith("-----BEGIN PGP MESSAGE-----"));
		assertFalse(armored.contains("hi there"));
		assertEquals("hi there", PGPKeyManager.decryptMessage(armored));
		assertTrue(Console.since(mark).contains("[chat] You whisper to Bob: hi there"));
		// Both wait for Bob's key: the relay answers only once it can print what it got
		synchronized (System.out) {
			alice.input("/poppy pm Bob one");
			alice.input("/poppy pm Bob two");
		}
		// The two replies must arrive in the order Alice sent them.
		assertEquals("one", PGPKeyManager.decryptMessage(bob.next("private_message").get("encryptedMessage").getAsString()));
		assertEquals("two", PGPKeyManager.decryptMessage(bob.next("private_message").get("encryptedMessage").getAsString()));

		// Encrypted with Alice's public key, so her client can decrypt it.
		bob.send("send_private_message", "recipientName", "Alice", "encryptedMessage", PGPKeyManager.encryptMessage("back", aliceKey));
		assertTrue(Console.await(mark, "[chat] Bob whispers to you: back", 10));
		alice.input("/poppy pm Carol again");
		bob.send("send_private_message", "recipientName", "Alice", "encryptedMessage", PGPKeyManager.encryptMessage("still there?", aliceKey));
		assertTrue(Console.await(mark, "[chat] Bob whispers to you: still there?", 10));
		// r answers the last whisper received, which is Bob's "still there?".
		alice.input("/poppy r yes");
		assertEquals("yes", PGPKeyManager.decryptMessage(bob.next("private_message").get("encryptedMessage").getAsString()));
	}

	@Test
	@Order(3)
	void globalChatReachesTheOtherClients() throws Exception {
		// Turns global chat on for Alice so that Bob's global message is shown to her.
		alice.input("/poppy toggle gc");
		int mark = Console.mark();
		bob.send("send_global_message", "senderName", "Bob", "message", "yo");
		assertTrue(Console.await(mark, "[chat] [Global] Bob: yo", 10));

		alice.input("/poppy gc hello");
		JsonObject received;
		// Skips global messages from others, such as Bob's own "yo" coming back to him.
		do {
			received = bob.next("global_message");
		} while (!received.get("senderName").getAsString().equals("Alice"));
		assertEquals("hello", received.get("message").getAsString());
		// Sent right after "hello", this one is refused with "Please wait" and never sent;
		// whitespace alone counts as empty, and 257 characters is one over the 256 limit.
		alice.input("/poppy gc again");
		alice.input("/poppy gc    ");
		alice.input("/poppy gc " + "x".repeat(257));
		String printed = Console.since(mark);
		assertTrue(printed.contains("[chat] [Global] You: hello"));
		assertTrue(printed.contains("[chat] Please wait"));
		assertTrue(printed.contains("[error] Cannot send empty message to global chat"));
		assertTrue(printed.contains("[error] Message too long for global chat (max 256 characters)"));
		// The refused message must not appear anywhere in the output since the mark.
		assertFalse(printed.contains("again"));
	}

	@Test
	@Order(4)
	void relayThatGoesAwayIsRetried() throws Exception {
		int mark = Console.mark();
		relay.stop();
		// After the relay drops, the attempt count starts again at 1 with a 2-second delay.
		assertTrue(Console.await(mark, "Scheduling reconnection attempt 1/10 in 2 seconds", 10));
		relay = RelayServer.launch(port, List.of("Alice", "Bob"));
		assertTrue(Console.await(mark, "Authentication successful", 10));

		// A reconnect by hand starts the closed client again and keeps reconnecting on
		mark = Console.mark();
		ConnectionManager.reconnect();
		assertTrue(Console.await(mark, "Authentication successful", 10));
		// Checks that after the manual reconnect a later drop still schedules retries from attempt
		// 1.
		relay.stop();
		assertTrue(Console.await(mark, "Scheduling reconnection attempt 1/10 in 2 seconds", 10));
	}
}
