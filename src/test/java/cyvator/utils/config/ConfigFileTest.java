/*
 * Exercises ConfigManager.load on a broken cyvator.json and then on one with out-of-range values.
 * It also checks the log level filter, the per-section validate rules and the migration from an
 * older main class's static fields. The three ordered tests share the ConfigManager singleton and
 * the file, and test 3 relies on the WARN level loaded in test 2. The unordered tests build their
 * own ModConfig.
 */
package cyvator.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import cyvator.utils.Console;
import cyvator.utils.command.CommandHandler;
import cyvator.utils.logger.Logger;
import stubs.GameClient;

/**
 * What ConfigManager.load makes of cyvator.json, the sections' rules, the log filter and the migration.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigFileTest {
	static final Path CONFIG = Path.of("config", "cyvator.json");

	@BeforeAll
	static void clean() throws Exception {
		Console.capture();
		// Needed because the tests write the file before any load creates the folder.
		Files.createDirectories(CONFIG.getParent());
	}

	@Test
	@Order(1)
	void unreadableFileIsLoggedAndTheDefaultsAreUsed() throws Exception {
		// The closing braces are missing, so parsing fails. The stack trace is printed, the
		// manager stays not loaded, and the default delay of 1000 is used.
		Files.writeString(CONFIG, "{ \"autoRespawn\": { \"delay\": 300 ");
		int mark = Console.mark();
		ConfigManager.getInstance().load();
		assertTrue(Console.since(mark).contains("at cyvator.utils.config.ConfigManager.load"));
		assertFalse(ConfigManager.getInstance().isLoaded());
		assertEquals(1000, ConfigManager.getInstance().getConfig().autoRespawn.delay);

		GameClient alice = new GameClient("Alice");
		CommandHandler.register(alice.dispatcher);
		// Commands that change settings are refused while no configuration is loaded.
		alice.input("/poppy toggle pm");
		assertTrue(Console.since(mark).contains("[error] Configuration not loaded"));
	}

	@Test
	@Order(2)
	void laterStartUsesTheFileWithValuesBroughtIntoRange() throws Exception {
		// Out-of-range values are corrected on load: delay 50 to 100, a 70-character brand to 64,
		// threshold 0 to 1, and soundInterval 99 to 60. The missing congrater section keeps its
		// default "gg".
		Files.writeString(CONFIG, "{\"general\": {\"logLevel\": \"WARN\"},"
				+ " \"playerTabGlow\": {\"color\": \"#FF00FF00\"},"
				+ " \"customBrand\": {\"enabled\": true, \"brand\": \"" + "b".repeat(70) + "\"},"
				+ " \"autoRespawn\": {\"enabled\": true, \"delay\": 50},"
				+ " \"healthAlarm\": {\"threshold\": 0, \"soundInterval\": 99}}");
		ConfigManager.getInstance().load();
		ModConfig config = ConfigManager.getInstance().getConfig();
		assertEquals(Logger.LogLevel.WARN, config.general.logLevel);
		assertEquals(new Color(0, 255, 0), config.playerTabGlow.color);
		assertTrue(config.autoRespawn.enabled);
		assertEquals(100, config.autoRespawn.delay);
		assertEquals("b".repeat(64), config.customBrand.brand);
		assertEquals(1, config.healthAlarm.threshold);
		assertEquals(60, config.healthAlarm.soundInterval);
		assertEquals("gg", config.congrater.deathMessage);
	}

	@Test
	@Order(3)
	void logLinesBelowTheConfiguredLevelAreDroppedAndErrorsGoToStderr() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		// Console's capture streams are replaced for this test and put back in finally, so later
		// output is captured again.
		System.setOut(new PrintStream(stdout, true));
		System.setErr(new PrintStream(stderr, true));
		try {
			Logger.debug("quiet debug");
			Logger.info("quiet info");
			Logger.warn("loud warning");
			Logger.error("loud error", new IllegalStateException("cause"));
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// At WARN, the debug and info lines are dropped. The warning goes to stdout and the error
		// goes to stderr, followed by its stack trace.
		assertEquals("[Cyvator's Utils] [WARN] loud warning\n", stdout.toString());
		assertTrue(stderr.toString().startsWith("[Cyvator's Utils] [ERROR] loud error\njava.lang.IllegalStateException: cause"));
	}

	@Test
	void sectionsKeepTheirValuesInRange() {
		ModConfig config = new ModConfig();
		// A blank brand goes back to "fabric".
		config.customBrand.brand = "   ";
		config.customBrand.validate();
		assertEquals("fabric", config.customBrand.brand);

		// A null message gets its default, but an empty kill message stays empty. A negative delay
		// becomes 0.
		config.congrater.deathMessage = null;
		config.congrater.killMessage = "";
		config.congrater.messageDelay = -5;
		config.congrater.validate();
		assertEquals("gg", config.congrater.deathMessage);
		assertEquals("", config.congrater.killMessage);
		assertEquals(0, config.congrater.messageDelay);

		// Thresholds are capped at 60 and the sound interval raised to at least 1.
		config.effectAlarm.thresholds = 61;
		config.effectAlarm.soundInterval = 0;
		config.effectAlarm.validate();
		assertEquals(60, config.effectAlarm.thresholds);
		assertEquals(1, config.effectAlarm.soundInterval);

		config.privateMessaging.fallbackVanillaCommand = "c".repeat(65);
		config.privateMessaging.incomingFormat = " ";
		config.privateMessaging.validate();
		assertEquals(64, config.privateMessaging.fallbackVanillaCommand.length());
		assertEquals("{sender} whispers to you: §r{message}", config.privateMessaging.incomingFormat);

		// An empty prefix is kept and a null format gets its default. The 300-character format is
		// cut to 256.
		config.globalChat.prefix = "";
		config.globalChat.messageFormat = null;
		config.globalChat.ownMessageFormat = "o".repeat(300);
		config.globalChat.validate();
		assertEquals("", config.globalChat.prefix);
		assertEquals("{prefix} §7{sender}§r: {message}", config.globalChat.messageFormat);
		assertEquals(256, config.globalChat.ownMessageFormat.length());
	}

	/**
	 * A main class of an older version, its settings in static fields.
	 */
	static class OldMain {
		enum LogLevel { DEBUG, INFO, WARN, ERROR }

		static boolean autoRespawnEnabled = true;
		static int autoRespawnDelay = 2500;
		static LogLevel logLevel = LogLevel.ERROR;
		/**
		 * Copied as the text "42". The enum value is carried over by its name ERROR into
		 * Logger.LogLevel.
		 */
		static Integer customBrand = 42;
		static Color playerTabGlowColor = Color.RED;
		/**
		 * Has no mapping, so it is skipped.
		 */
		static String unmapped = "ignored";
		/**
		 * Being final, this value is not copied; congrater.enabled stays false.
		 */
		static final boolean congraterEnabled = true;
	}

	static class OldMainWithFailures {
		/**
		 * TRACE has no counterpart in Logger.LogLevel, so this field fails and migration returns
		 * false.
		 */
		enum LogLevel { TRACE }

		static LogLevel logLevel = LogLevel.TRACE;
		/**
		 * A null value leaves the default "gg", while killMessage is still copied despite the
		 * other failure.
		 */
		static String deathMessage = null;
		static boolean cosmeticsEnabled = true;
		static String killMessage = "gg wp";
	}

	@Test
	void migrationCopiesTheMappedStaticFields() {
		ModConfig config = new ModConfig();
		assertTrue(ConfigMigrationHelper.migrateFromStaticFields(OldMain.class, config));
		assertTrue(config.autoRespawn.enabled);
		assertEquals(2500, config.autoRespawn.delay);
		assertEquals(Logger.LogLevel.ERROR, config.general.logLevel);
		assertEquals("42", config.customBrand.brand);
		assertEquals(Color.RED, config.playerTabGlow.color);
		assertFalse(config.congrater.enabled);

		ModConfig partly = new ModConfig();
		assertFalse(ConfigMigrationHelper.migrateFromStaticFields(OldMainWithFailures.class, partly));
		assertEquals("gg", partly.congrater.deathMessage);
		assertEquals("gg wp", partly.congrater.killMessage);
		assertEquals(ModConstants.Defaults.LOG_LEVEL, partly.general.logLevel);
		// A null class returns false.
		assertFalse(ConfigMigrationHelper.migrateFromStaticFields(null, partly));

		Map<String, Object> backup = ConfigMigrationHelper.backupStaticFields(OldMainWithFailures.class);
		// The backup holds all four static fields, including the null one under its name.
		assertEquals(4, backup.size());
		assertNull(backup.get("deathMessage"));
		assertTrue(ConfigMigrationHelper.validateMapping());
	}
}
