/*
 * Runs the client startup sequence once and exposes the objects it creates through static getters.
 * onInitializeClient starts a background update check, then sets up the error-reporting and
 * rich-presence services, loads configuration, starts the feature modules and hooks command
 * registration, in that order. Configuration and feature failures are rethrown so the outer catch
 * logs them, reports them if the error service is up, and leaves initialized false. Service and
 * command failures are only logged. The class also gives Mod Menu its config screen factory.
 */
package cyvator.utils;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

import cyvator.utils.alarm.Alarm;
import cyvator.utils.alarm.EffectAlarm;
import cyvator.utils.autorespawn.AutoRespawn;
import cyvator.utils.command.CommandHandler;
import cyvator.utils.config.ConfigManager;
import cyvator.utils.congrater.Congrater;
import cyvator.utils.connection.ConnectionManager;
import cyvator.utils.globalchat.GlobalChatManager;
import cyvator.utils.logger.Logger;
import cyvator.utils.privatemsg.PrivateMessageManager;
import cyvator.utils.services.DiscordRpcService;
import cyvator.utils.services.SentryService;
import cyvator.utils.ui.ConfigScreenBuilder;
import cyvator.utils.updater.UpdateContext;
import cyvator.utils.updater.UpdateTarget;

@Environment(EnvType.CLIENT)
public class Main implements ModMenuApi, ClientModInitializer {

	/**
	 * Built once when the class loads, so the update identifiers and target are fixed before
	 * onInitializeClient runs.
	 */
	private static final UpdateContext UPDATE_CONTEXT = createUpdateContext();

	/**
	 * Set only after every startup step returns without throwing. A failure leaves it false, so a
	 * later call runs the whole sequence again.
	 */
	private static boolean initialized = false;
	/**
	 * These three stay null until startup sets them. The getters return them as they are, so
	 * callers get null if the matching step never ran or threw early.
	 */
	private static ConfigManager configManager;
	private static SentryService sentryService;
	private static DiscordRpcService discordRpcService;

	/**
	 * The version string here matches getVersion and the startup log message, so a version change
	 * has to update all three.
	 */
	private static UpdateContext createUpdateContext() {
		return new UpdateContext(
				"Ueey2eHa",
				"1.0.5",
				"release",
				"Ueey2eHa",
				UpdateTarget.deleteAndSaveInTheSameFolder(UpdateTarget.class)
		);
	}

	@Override
	public void onInitializeClient() {
		// Guards against a second entry point call, which would otherwise register every tick
		// callback and command hook a second time.
		if (initialized) {
			Logger.warn("Mod already initialized, skipping");
			return;
		}

		try {
			Logger.info("Initializing Example Utils v1.0.5");

			// Runs first and returns without waiting, so the update check proceeds in the
			// background while the remaining steps run.
			handleUpdates();

			// Services come before configuration so that loadConfiguration and
			// initializeModFeatures can report their failures through sentryService.
			initializeServices();

			// Must come before the feature step, because Alarm.init and AutoRespawn.init return
			// without registering anything when ConfigManager is not loaded.
			loadConfiguration();

			initializeModFeatures();

			registerCommands();

			initialized = true;

			Logger.info("Example Utils initialization complete");

		} catch (Exception e) {
			// Reached when loadConfiguration or initializeModFeatures rethrow. Any steps after the
			// failing one are skipped.
			Logger.error("Critical error during mod initialization", e);
			if (sentryService != null && sentryService.isInitialized()) {
				sentryService.reportException(e);
			}
		}
	}

	private void initializeServices() {
		// If the error-reporting setup throws, the rich-presence service is never fetched and its
		// field stays null, while startup continues.
		try {
			sentryService = SentryService.getInstance();
			sentryService.initialize();
			Logger.debug("Sentry service initialized");

			discordRpcService = DiscordRpcService.getInstance();
			discordRpcService.initialize();
			Logger.debug("Discord RPC service initialized");

		} catch (Exception e) {
			Logger.error("Failed to initialize services", e);
		}
	}

	private void handleUpdates() {
		try {
			// Runs before the new check is started, on the calling thread.
			UPDATE_CONTEXT.cleanup();

			CompletableFuture.supplyAsync(() -> {
				try {
					// Blocks a pool thread for at most 10 seconds on the checker's future. A
					// timeout or failure is logged and becomes null, which the next stage treats
					// as no update.
					return UPDATE_CONTEXT.checkUpdate().get(10, TimeUnit.SECONDS);
				} catch (Exception e) {
					Logger.error("Failed to check for updates", e);
					return null;
				}
			}).thenAccept(potentialUpdate -> {
				if (potentialUpdate != null) {
					potentialUpdate.launchUpdate();
					Logger.info("Update will be applied after minecraft closes");
				} else {
					Logger.debug("No updates available");
				}
			}).exceptionally(throwable -> {
				Logger.warn("Update check failed");
				return null;
			});

		} catch (Exception e) {
			Logger.error("Error during update handling", e);
		}
	}

	private void loadConfiguration() {
		try {
			configManager = ConfigManager.getInstance();
			configManager.load();

			Logger.info("Configuration loaded successfully");

		} catch (Exception e) {
			Logger.error("Failed to load configuration", e);
			if (sentryService != null) {
				sentryService.reportException(e);
			}
			// Rethrown after reporting so that onInitializeClient stops before features start
			// without configuration.
			throw new RuntimeException("Configuration loading failed", e);
		}
	}

	private void initializeModFeatures() {
		try {
			ConnectionManager.init();
			Logger.debug("Connection manager initialized");


			AutoRespawn.init();
			Logger.debug("Auto respawn initialized");

			PrivateMessageManager.init();
			Logger.debug("Private message manager initialized");

			GlobalChatManager.init();
			Logger.debug("Global chat manager initialized");

			Congrater.init();
			Logger.debug("Congrater initialized");

			Alarm.init();
			EffectAlarm.init();
			Logger.debug("Alarms initialized");

			Logger.info("All mod features initialized successfully");

		} catch (Exception e) {
			Logger.error("Failed to initialize mod features", e);
			if (sentryService != null) {
				sentryService.reportException(e);
			}
			// Rethrown so onInitializeClient skips command registration and leaves initialized
			// false.
			throw new RuntimeException("Feature initialization failed", e);
		}
	}

	private void registerCommands() {
		try {
			// This only adds a callback. CommandHandler.register runs later when the client fires
			// the event, so errors thrown there are not caught by this try.
			ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
				CommandHandler.register(dispatcher);
				Logger.debug("Commands registered successfully");
			});

		} catch (Exception e) {
			Logger.error("Failed to register commands", e);
			if (sentryService != null) {
				sentryService.reportException(e);
			}
		}
	}

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ConfigScreenBuilder.createScreenFactory();
	}

	public static ConfigManager getConfigManager() {
		return configManager;
	}

	public static SentryService getSentryService() {
		return sentryService;
	}

	public static DiscordRpcService getDiscordRpcService() {
		return discordRpcService;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static String getVersion() {
		return "1.0.5";
	}

	public static String getModName() {
		return "Example Utils";
	}

}
