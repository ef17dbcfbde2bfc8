/*
 * Runs one first start of the mod against a client in which nothing from earlier runs remains. The
 * config file is deleted, the update API points at a socket that accepts connections but never
 * answers, and the relay points at a port where nothing listens. The ordered tests share the
 * static client, the config and the captured console. Each takes a Console mark and checks only
 * what was printed after it. Settings a test turns on are turned off again before it ends, so
 * later tests begin from the defaults plus the changes earlier ones kept. The test without @Order
 * gets JUnit's default order value and so runs after the fourteen ordered ones.
 */
package cyvator.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.firstdark.rpc.enums.ErrorCode;
import dev.firstdark.rpc.handlers.DiscordEventHandler;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvator.utils.congrater.Congrater;
import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.globalchat.GlobalChatManager;
import cyvator.utils.mixin.CustomBrandMixin;
import cyvator.utils.mixin.PlayerSkinDrawerMixin1202;
import stubs.GameClient;

/**
 * Alice's first start, with the relay down and an update API that never answers.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
	/**
	 * Resolved against the working folder, the same file ConfigFileTest writes.
	 */
	static final Path CONFIG = Path.of("config", "cyvator.json");
	static GameClient alice;
	/**
	 * Bound but never accepted, so connections wait in the backlog and HTTP requests get no answer
	 * until they time out.
	 */
	static ServerSocket silentApi;
	static long startMillis;

	@BeforeAll
	static void start() throws Exception {
		// Capturing before anything else lets the first test wait from offset 0 and still see the
		// start-up output.
		Console.capture();
		// Without the file, start-up has to write the defaults, which the first test checks.
		Files.deleteIfExists(CONFIG);
		silentApi = new ServerSocket(0);
		// UpdateContext reads this property in a static initializer, so it must be set before that
		// class loads during start.
		System.setProperty("cyvator.update.api", "http://localhost:" + silentApi.getLocalPort() + "/v2");
		// closedPort returns a port that was just freed, so a relay connection there is refused.
		System.setProperty("cyvator.relay.url", "ws://localhost:" + closedPort() + "/ws");
		long began = System.currentTimeMillis();
		alice = new GameClient("Alice");
		alice.start(StartTest.class.getClassLoader());
		startMillis = System.currentTimeMillis() - began;
	}

	/**
	 * Binds port 0 to get a free port from the system, then closes the socket when the try block
	 * ends.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static ModConfig config() {
		return ConfigManager.getInstance().getConfig();
	}

	/**
	 * Reads the file again on each call, so assertions check what was saved to disk, not the
	 * in-memory config.
	 */
	static JsonObject savedFile() throws Exception {
		return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
	}

	static void ticks(int count) {
		for (int i = 0; i < count; i++) {
			alice.tick();
		}
	}

	@Test
	@Order(1)
	void startRegistersEverythingWithoutWaitingForTheUpdateApi() throws Exception {
		// Start's own message has one second to appear.
		assertTrue(Console.await(0, "Example Utils initialization complete", 1));
		// The update request has a 60 second timeout, so a start that waited for the silent API
		// would go over this 8 second bound.
		assertTrue(startMillis < 8000, "start took " + startMillis + " ms");
		assertTrue(Main.isInitialized());
		assertNotNull(alice.dispatcher.getRoot().getChild("poppy"));
		assertTrue(Main.getSentryService().isInitialized());
		// The presence comes from the mod's version, and it may take up to two seconds to show.
		assertTrue(Console.await(0, "[discord] presence: PLAYING \"Playing Minecraft with Kestrel's Utils\" \"Version 1.0.5\"", 2));
		assertTrue(Files.exists(CONFIG));
		assertEquals(1000, savedFile().getAsJsonObject("autoRespawn").get("delay").getAsInt());
	}

	@Test
	void modsCompiledClassesHoldNoStandIn() throws Exception {
		// The folder or jar that Main's compiled classes come from.
		Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (Stream<Path> files = Files.walk(classes)) {
			// Every .class file there must sit under cyvator/utils/. The expected result is an
			// empty list, and a failure names the classes that lie elsewhere.
			assertEquals(List.of(), files.map(classes::relativize).map(Path::toString)
					.filter(name -> name.endsWith(".class") && !name.startsWith("cyvator/utils/")).toList());
		}
	}

	@Test
	@Order(2)
	void statusAndReplyBeforeAnyMessage() {
		int mark = Console.mark();
		// At this point no private message has been sent, so reply has no target and status prints
		// no "Last messaged" line.
		alice.input("/poppy r hello?");
		alice.input("/poppy status");
		String printed = Console.since(mark);
		assertTrue(printed.contains("[chat] You have nobody to reply to"));
		assertTrue(printed.contains("[chat] Global Chat: Disabled"));
		assertTrue(printed.contains("[chat] Private Messaging: Enabled"));
		assertTrue(printed.contains("[chat] Server Connection: Disconnected"));
		assertFalse(printed.contains("Last messaged"));
	}

	@Test
	@Order(3)
	void togglesAreSavedToTheFile() throws Exception {
		int mark = Console.mark();
		// The first send is refused because global chat is off by default. The one after the
		// toggle fails because the relay cannot be reached.
		alice.input("/poppy gc hello");
		alice.input("/poppy toggle gc");
		alice.input("/poppy gc hello");
		alice.input("/poppy toggle pm");
		String printed = Console.since(mark);
		assertTrue(printed.contains("[error] Global chat is disabled. Use /poppy toggle gc to enable it."));
		assertTrue(printed.contains("[chat] Global chat enabled"));
		assertTrue(printed.contains("[chat] Note: Global chat requires server connection and encryption keys"));
		assertTrue(printed.contains("[error] Global chat is not available. Check your connection and try again."));
		assertTrue(printed.contains("[chat] Private messaging disabled"));
		assertTrue(savedFile().getAsJsonObject("globalChat").get("enabled").getAsBoolean());
		assertFalse(savedFile().getAsJsonObject("privateMessaging").get("enabled").getAsBoolean());
		// Private messaging is turned back on because test 5 starts with it enabled.
		alice.input("/poppy toggle pm");
		assertTrue(savedFile().getAsJsonObject("privateMessaging").get("enabled").getAsBoolean());
	}

	@Test
	@Order(4)
	void configScreenShowsTheCategoriesAndSavesAChange() throws Exception {
		int mark = Console.mark();
		alice.input("#config");
		String printed = Console.since(mark);
		List<String> categories = List.of("General", "Player Tab Glow", "Custom Client Brand", "Auto Respawn", "Congrater",
				"Health Alarm", "Effect Alarm", "Private Messaging", "Global Chat");
		// The search starts at the previous match each time, so the categories must appear in this
		// order.
		int at = 0;
		for (String category : categories) {
			at = printed.indexOf("[" + category + "]", at);
			assertTrue(at >= 0, category);
		}
		assertTrue(printed.contains("  Respawn Delay: 1000"));
		assertTrue(printed.contains("  Log Level: INFO"));

		// 20000 is above the limit and is stored as 10000, both in memory and in the file.
		alice.input("#set Auto Respawn/Respawn Delay=20000");
		assertEquals(10000, config().autoRespawn.delay);
		assertEquals(10000, savedFile().getAsJsonObject("autoRespawn").get("delay").getAsInt());
	}

	@Test
	@Order(5)
	void privateMessagesFallBackToTheGameServerWithoutTheRelay() {
		int mark = Console.mark();
		// With the relay down the message goes out as the server command "msg Bob hi there".
		alice.input("/poppy pm Bob hi there");
		alice.input("#set Private Messaging/Enabled=off");
		// The template {command} {player} psst {message} turns "/poppy pm Carol hi" into "msg
		// Carol psst hi".
		alice.input("#set Private Messaging/Command Syntax={command} {player} psst {message}");
		alice.input("/poppy pm Carol hi");
		alice.input("#set Private Messaging/Enabled=on");
		alice.input("#set Private Messaging/Always Fallback to Vanilla=on");
		alice.input("#set Private Messaging/Fallback Command=tell");
		// Reply goes to the last player messaged, through the fallback command "tell" with the
		// same template.
		alice.input("/poppy r hi again");
		alice.input("/poppy status");
		alice.input("#set Private Messaging/Always Fallback to Vanilla=off");
		String printed = Console.since(mark);
		assertTrue(printed.contains("[server] command: msg Bob hi there"));
		assertTrue(printed.contains("[server] command: msg Carol psst hi"));
		assertTrue(printed.contains("[server] command: tell Carol psst hi again"));
		assertTrue(printed.contains("[chat] Private Messaging: Always using vanilla fallback"));
		assertTrue(printed.contains("[chat] Last messaged: Carol"));
		// None of these sends prints a whisper confirmation.
		assertFalse(printed.contains("You whisper to"));
	}

	@Test
	@Order(6)
	void autoRespawnAfterTheDelay() throws Exception {
		// Auto respawn is still off, so after 150 ms the check on field_1724 stays true.
		alice.input("#die");
		ticks(1);
		Thread.sleep(150);
		ticks(1);
		assertTrue(alice.minecraft.field_1724.method_29504());

		alice.input("#set Auto Respawn/Enabled=on");
		// The delay is counted in milliseconds. The first tick, right away, must not respawn; the
		// tick after 150 ms must.
		alice.input("#set Auto Respawn/Respawn Delay=100");
		int mark = Console.mark();
		ticks(1);
		assertFalse(Console.since(mark).contains("[game] respawned"));
		Thread.sleep(150);
		ticks(1);
		assertTrue(Console.since(mark).contains("[game] respawned"));
		assertFalse(alice.minecraft.field_1724.method_29504());
		// Respawning also leaves no screen open.
		assertNull(alice.minecraft.screen);
		alice.input("#set Auto Respawn/Enabled=off");
	}

	@Test
	@Order(7)
	void healthAlarmSoundsEverySoundIntervalSeconds() {
		alice.input("#set Health Alarm/Enabled=on");
		alice.input("#health 4");
		int mark = Console.mark();
		// At health 4, enabled by default settings, 100 ticks give exactly one sound.
		ticks(100);
		assertEquals(1, Console.count(mark, "[sound] minecraft:field_14627"));

		// In creative mode the alarm stays silent.
		alice.minecraft.field_1724.creative = true;
		mark = Console.mark();
		ticks(100);
		assertEquals(0, Console.count(mark, "[sound]"));
		alice.minecraft.field_1724.creative = false;
		alice.input("#health 20");
		alice.input("#set Health Alarm/Enabled=off");
	}

	@Test
	@Order(8)
	void effectAlarmSoundsWhileAnEffectRunsOut() {
		alice.input("#set Effect Alarm/Enabled=on");
		// An effect given -1 makes no sound; one given 300 sounds once in 100 ticks.
		alice.input("#effect -1");
		int mark = Console.mark();
		ticks(100);
		assertEquals(0, Console.count(mark, "[sound]"));

		alice.input("#effect 300");
		mark = Console.mark();
		ticks(100);
		assertEquals(1, Console.count(mark, "[sound] minecraft:field_14627"));
		alice.minecraft.field_1724.effects.clear();
		alice.input("#set Effect Alarm/Enabled=off");
	}

	@Test
	@Order(9)
	void congraterSendsTheDeathMessageOnceAndTheKillMessage() {
		alice.input("#set Congrater/Enabled=on");
		alice.input("#set Congrater/Message Delay=0");
		int mark = Console.mark();
		alice.input("#die");
		ticks(5);
		Congrater.onPlayerKilled("Alice");
		Congrater.onPlayerKilled("Bob");
		// The trailing newline keeps "gg" from also counting the "gg ez" line. A death followed by
		// five ticks still sends the death message only once.
		assertEquals(1, Console.count(mark, "[server] chat: gg\n"));
		assertEquals(1, Console.count(mark, "[server] chat: gg ez\n"));

		alice.input("#health 20");
		ticks(1);
		alice.input("#set Congrater/Send Death Message=off");
		alice.input("#set Congrater/Send Kill Message=off");
		mark = Console.mark();
		alice.input("#die");
		ticks(5);
		Congrater.onPlayerKilled("Alice");
		// With both message kinds off, no chat is sent even with Congrater on.
		assertEquals(0, Console.count(mark, "[server] chat:"));
		alice.input("#health 20");
		alice.input("#set Congrater/Enabled=off");
	}

	@Test
	@Order(10)
	void customBrandReplacesTheVanillaBrand() {
		class_2540 buf = new class_2540();
		CallbackInfo callback = new CallbackInfo("write", true);
		// With the brand off, the callback is not cancelled and nothing is written, so buf later
		// holds only "poppy".
		new CustomBrandMixin().changeClientBrand(buf, callback);
		assertFalse(callback.isCancelled());

		alice.input("#set Custom Client Brand/Enabled=on");
		alice.input("#set Custom Client Brand/Brand Text=poppy");
		new CustomBrandMixin().changeClientBrand(buf, callback);
		assertTrue(callback.isCancelled());
		assertEquals(List.of("poppy"), buf.strings);
		alice.input("#set Custom Client Brand/Enabled=off");
	}

	@Test
	@Order(11)
	void tabGlowOutlinesTheHeadsOfPlayersInTheWorld() throws Exception {
		// The private static draw method is called through reflection with a null receiver.
		Method draw = PlayerSkinDrawerMixin1202.class.getDeclaredMethod("draw", class_332.class, class_2960.class,
				int.class, int.class, int.class, boolean.class, boolean.class, CallbackInfo.class);
		draw.setAccessible(true);
		class_2960 ownSkin = alice.minecraft.field_1724.method_52814().comp_1626();
		class_2960 otherSkin = new class_2960("minecraft", "skins/somebody");

		alice.input("#set Player Tab Glow/Glow Color=#80FF0000");
		int mark = Console.mark();
		// The first call runs before glow is enabled, and the second draws another player's skin,
		// so only the third call draws.
		draw.invoke(null, new class_332(), ownSkin, 10, 20, 8, true, false, null);
		alice.input("#set Player Tab Glow/Enabled=on");
		draw.invoke(null, new class_332(), otherSkin, 10, 20, 8, true, false, null);
		draw.invoke(null, new class_332(), ownSkin, 10, 20, 8, true, false, null);
		assertEquals(1, Console.count(mark, "[draw] fill"));
		// The outline runs one pixel outside the head on each side: x 10 with size 8 gives 9 to
		// 19, and y 20 gives 19 to 29.
		assertTrue(Console.since(mark).contains("[draw] fill 9,19 to 19,29 colour #80FF0000"));
		alice.input("#set Player Tab Glow/Enabled=off");
	}

	@Test
	@Order(12)
	void discordPresenceFallsBackToTheDefaultsAndReconnects() throws Exception {
		int mark = Console.mark();
		// A null first argument falls back to the default details text.
		Main.getDiscordRpcService().updatePresence(null, "In the Nether");
		assertTrue(Console.since(mark).contains("[discord] presence: PLAYING \"Playing Minecraft with Kestrel's Utils\" \"In the Nether\""));

		Field handler = Main.getDiscordRpcService().getClass().getDeclaredField("eventHandler");
		handler.setAccessible(true);
		((DiscordEventHandler) handler.get(Main.getDiscordRpcService())).disconnected(ErrorCode.PIPE_CLOSED, "Discord closed");
		assertFalse(Main.getDiscordRpcService().isConnected());
		// No reconnect comes within 4.5 s, but one follows within the next 1.5 s, so the retry
		// comes between 4.5 and 6 seconds after the disconnect.
		assertFalse(Console.await(mark, "Attempting to reconnect to Discord RPC", 4.5));
		assertTrue(Console.await(mark, "Attempting to reconnect to Discord RPC", 1.5));
		assertTrue(Console.await(mark, "\"Version 1.0.5\"", 1));
		assertTrue(Main.getDiscordRpcService().isConnected());
	}

	@Test
	@Order(13)
	void sentryEventsCarryTheReleaseAndAddedContext() {
		SentryOptions options = Sentry.getCurrentScopes().getOptions();
		assertEquals("1.0.5", options.getRelease());
		assertEquals("1.0.5", options.getTags().get("mod.version"));

		List<SentryEvent> sent = new CopyOnWriteArrayList<>();
		SentryOptions.BeforeSendCallback modCallback = options.getBeforeSend();
		// The mod's callback is wrapped so each event it produces is kept, and returning null
		// keeps the event from being sent.
		options.setBeforeSend((event, hint) -> {
			sent.add(modCallback.execute(event, hint));
			return null;
		});
		Main.getSentryService().addContext("server.name", "Survival");
		Main.getSentryService().reportException(new IllegalStateException("boom"));
		// Logger.error also reports to Sentry; the event's throwable carries the log message, not
		// "inner".
		cyvator.utils.logger.Logger.error("Failed to do a thing", new RuntimeException("inner"));
		assertTrue(sent.stream().anyMatch(event -> event.getThrowable() instanceof IllegalStateException
				&& "Survival".equals(event.getTag("server.name"))));
		assertTrue(sent.stream().anyMatch(event -> event.getThrowable() != null
				&& "Failed to do a thing".equals(event.getThrowable().getMessage())));
	}

	@Test
	@Order(14)
	void relayAnswersAreShownInChat() {
		int mark = Console.mark();
		GlobalChatManager.handleGlobalChatResponse(json("{\"subType\":\"rate_limited\",\"cooldown\":\"3 seconds\"}"));
		GlobalChatManager.handleGlobalChatResponse(json("{\"subType\":\"message_too_long\"}"));
		GlobalChatManager.handleGlobalChatResponse(json("{\"subType\":\"global_chat_disabled\"}"));
		// An unknown subType only logs a warning.
		GlobalChatManager.handleGlobalChatResponse(json("{\"subType\":\"surprise\"}"));
		String printed = Console.since(mark);
		assertTrue(printed.contains("[chat] You are sending messages too quickly. Please wait 3 seconds before sending another message."));
		assertTrue(printed.contains("[chat] Your message is too long for global chat"));
		assertTrue(printed.contains("[chat] Global chat is currently disabled on the server"));
		assertTrue(printed.contains("[WARN] Unknown global chat response type: surprise"));
	}

	static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}
}
