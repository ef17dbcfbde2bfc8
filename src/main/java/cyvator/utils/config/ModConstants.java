package cyvator.utils.config;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import cyvator.utils.logger.Logger;

/**
 * Central constants for the mod.
 * Contains all configuration values, limits, and default settings.
 */
@Environment(EnvType.CLIENT)
public final class ModConstants {

    // ==================== MOD INFORMATION ====================

    /** The unique mod identifier used throughout the system */
    public static final String MOD_ID = "quillby-utils";

    /** The display name of the mod shown to users */
    public static final String MOD_NAME = "Quillby's Utils";

    /** The current version of the mod */
    public static final String MOD_VERSION = "1.0.5";

    // ==================== CLIENT FILES ====================

    /** Configuration file name */
    public static final String CONFIG_FILE_NAME = "quillby.json";

    // ==================== DISCORD ====================

    /** Discord Rich Presence Application ID */
    public static final String DISCORD_APPLICATION_ID = "YOUR_DISCORD_APPLICATION_ID";

    /** Discord Rich Presence Large Image Key */
    public static final String DISCORD_LARGE_IMAGE_KEY = "flower";

    // ==================== MODRINTH ====================

    /** Modrinth Project URL */
    public static final String MODRINTH_URL = "https://modrinth.com/mod/quillby-utils";

    // ==================== SENTRY ====================

    public static final String SENTRY_DSN = "https://YOUR_SENTRY_KEY@sentry.quillby.example/42";

    // ==================== UPDATE ====================

    public static final String UPDATE_ID = "YOUR_MODRINTH_PROJECT_ID";

    public static final String UPDATE_CHANNEL = "release";

    /**
     * Default values for various features.
     */
    @Environment(EnvType.CLIENT)
    public static final class Defaults {

        // ==================== PLAYER TAB GLOW ====================

        /** Default enabled state for the player tab glow feature */
        public static final boolean PLAYER_TAB_GLOW_ENABLED = false;

        /** Default color for the player tab glow feature */
        public static final Color PLAYER_TAB_GLOW_COLOR = new Color(0xFFFFFF);

        // ==================== CUSTOM BRAND ====================

        /** Default enabled state for the custom brand feature */
        public static final boolean CUSTOM_BRAND_ENABLED = false;

        /** Default value for the custom brand feature */
        public static final String CUSTOM_BRAND = "fabric";

        // ==================== AUTO RESPAWN ====================

        /** Default enabled state for the auto respawn feature */
        public static final boolean AUTO_RESPAWN_ENABLED = false;

        /** Default delay for the auto respawn feature */
        public static final int AUTO_RESPAWN_DELAY = 1000;

        /** Minimum delay for the auto respawn feature */
        public static final int AUTO_RESPAWN_MIN_DELAY = 100;

        /** Maximum delay for the auto respawn feature */
        public static final int AUTO_RESPAWN_MAX_DELAY = 10000;

        // ==================== CONGRATER ====================

        /** Default enabled state for the congrater feature */
        public static final boolean CONGRATER_ENABLED = false;

        /** Default death message for the congrater feature */
        public static final String DEATH_MESSAGE = "gg";

        /** Default kill message for the congrater feature */
        public static final String KILL_MESSAGE = "gg ez";

        /** Default state for sending death messages */
        public static final boolean SEND_DEATH_MESSAGE = true;

        /** Default state for sending kill messages */
        public static final boolean SEND_KILL_MESSAGE = true;

        /** Default message delay for the congrater feature */
        public static final int CONGRATER_MESSAGE_DELAY = 500;

        /** Minimum message delay for the congrater feature */
        public static final int CONGRATER_MIN_DELAY = 0;

        /** Maximum message delay for the congrater feature */
        public static final int CONGRATER_MAX_DELAY = 5000;

        // ==================== HEALTH ALARM ====================

        /** Default enabled state for the health alarm feature */
        public static final boolean HEALTH_ALARM_ENABLED = false;

        /** Default threshold for the health alarm feature */
        public static final int HEALTH_ALARM_THRESHOLD = 6;

        /** Default sound interval for the health alarm feature */
        public static final int HEALTH_ALARM_SOUND_INTERVAL = 5;

        /** Minimum threshold for the health alarm feature */
        public static final int HEALTH_ALARM_MIN_THRESHOLD = 1;

        /** Maximum threshold for the health alarm feature */
        public static final int HEALTH_ALARM_MAX_THRESHOLD = 20;

        /** Minimum interval for the health alarm feature */
        public static final int HEALTH_ALARM_MIN_INTERVAL = 1;

        /** Maximum interval for the health alarm feature */
        public static final int HEALTH_ALARM_MAX_INTERVAL = 60;

        // ==================== EFFECT ALARM ====================

        /** Default enabled state for the effect alarm feature */
        public static final boolean EFFECT_ALARM_ENABLED = false;

        /** Default threshold for the effect alarm feature */
        public static final int EFFECT_ALARM_THRESHOLDS = 15;

        /** Default sound interval for the effect alarm feature */
        public static final int EFFECT_ALARM_SOUND_INTERVAL = 5;

        /** Minimum threshold for the effect alarm feature */
        public static final int EFFECT_ALARM_MIN_THRESHOLD = 1;

        /** Maximum threshold for the effect alarm feature */
        public static final int EFFECT_ALARM_MAX_THRESHOLD = 60;

        /** Minimum interval for the effect alarm feature */
        public static final int EFFECT_ALARM_MIN_INTERVAL = 1;

        /** Maximum interval for the effect alarm feature */
        public static final int EFFECT_ALARM_MAX_INTERVAL = 60;

        // ==================== COMMUNICATION FEATURES ====================

        /** Default enabled state for private messaging */
        public static final boolean PRIVATE_MESSAGING_ENABLED = true;

        /** Default enabled state for global chat */
        public static final boolean GLOBAL_CHAT_ENABLED = false;

        // ==================== PRIVATE MESSAGING ====================

        /** Default setting to always fall back to the vanilla command */
        public static final boolean ALWAYS_FALLBACK_TO_VANILLA = false;

        /** Default fallback vanilla command */
        public static final String FALLBACK_VANILLA_COMMAND = "msg";

        /** Default command syntax for fallback commands */
        public static final String FALLBACK_COMMAND_SYNTAX = "{command} {player} {message}";

        /** Default incoming private message display format */
        public static final String PRIVATE_MESSAGE_INCOMING_FORMAT = "{sender} whispers to you: §r{message}";

        /** Default outgoing private message display format */
        public static final String PRIVATE_MESSAGE_OUTGOING_FORMAT = "You whisper to {recipient}: §r{message}";

        // ==================== GLOBAL CHAT ====================

        /** Default global chat prefix */
        public static final String GLOBAL_CHAT_PREFIX = "§8[§6Global§8]§r";

        /** Default global chat message display format */
        public static final String GLOBAL_CHAT_FORMAT = "{prefix} §7{sender}§r: {message}";

        /** Default global chat own message display format */
        public static final String GLOBAL_CHAT_OWN_MESSAGE_FORMAT = "{prefix} §7You§r: {message}";

        // ==================== LOG LEVEL ====================

        public static final Logger.LogLevel LOG_LEVEL = Logger.LogLevel.INFO;

        private Defaults() {
            // Prevent instantiation
        }
    }

    // ==================== UI TEXT CONSTANTS ====================

    /**
     * Text constants used in the user interface.
     */
    @Environment(EnvType.CLIENT)
    public static final class UIText {

        // ==================== CATEGORY NAMES ====================

        public static final String CATEGORY_GENERAL = "General";
        public static final String CATEGORY_PLAYER_TAB_GLOW = "Player Tab Glow";
        public static final String CATEGORY_CUSTOM_BRAND = "Custom Client Brand";
        public static final String CATEGORY_AUTO_RESPAWN = "Auto Respawn";
        public static final String CATEGORY_CONGRATER = "Congrater";
        public static final String CATEGORY_HEALTH_ALARM = "Health Alarm";
        public static final String CATEGORY_EFFECT_ALARM = "Effect Alarm";
        public static final String CATEGORY_PRIVATE_MESSAGING = "Private Messaging";
        public static final String CATEGORY_GLOBAL_CHAT = "Global Chat";

        private UIText() {
            // Prevent instantiation
        }
    }

    // ==================== VALIDATION CONSTANTS ====================

    /**
     * Validation constants for user input and configuration values.
     */
    @Environment(EnvType.CLIENT)
    public static final class Validation {

        // ==================== STRING LENGTHS ====================

        /** Maximum length for chat messages */
        public static final int MAX_MESSAGE_LENGTH = 256;

        /** Maximum length for command names */
        public static final int MAX_COMMAND_LENGTH = 64;

        // ==================== NUMERIC RANGES ====================

        /** Minimum delay value in milliseconds */
        public static final int MIN_DELAY_MS = 0;

        /** Maximum delay value in milliseconds */
        public static final int MAX_DELAY_MS = 60000; // 60 seconds

        private Validation() {
            // Prevent instantiation
        }
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private ModConstants() {
        // Prevent instantiation
    }
}
