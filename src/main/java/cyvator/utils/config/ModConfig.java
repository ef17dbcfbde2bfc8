/*
 * Defines the persisted settings tree: a root with nine @SerialEntry sections, each a static
 * nested class whose @SerialEntry fields the serializer built in ConfigManager reads and writes.
 * Defaults come from field initializers, many of them ModConstants values. Sections holding free
 * text or ranged numbers have a validate() method that repairs values in place: it resets null or
 * blank strings to their initializer defaults, truncates strings that are too long, and clamps
 * numbers into their minimum-to-maximum range. ConfigManager.load calls each of those methods
 * after reading the file.
 */
package cyvator.utils.config;

import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import cyvator.utils.logger.Logger;

/**
 * Root object serialized to cyvator.json. Every section is created inline, so a plain new
 * ModConfig() is complete with defaults and has no null section.
 */
@Environment(EnvType.CLIENT)
public class ModConfig {
    /**
     * Keeping each section a separate object lets ConfigMigrationHelper address values as
     * section.field and lets ConfigManager validate each section on its own.
     */
    @SerialEntry
    public GeneralConfig general = new GeneralConfig();
    
    @SerialEntry
    public PlayerTabGlowConfig playerTabGlow = new PlayerTabGlowConfig();
    
    @SerialEntry
    public CustomBrandConfig customBrand = new CustomBrandConfig();
    
    @SerialEntry
    public AutoRespawnConfig autoRespawn = new AutoRespawnConfig();
    
    @SerialEntry
    public CongraterConfig congrater = new CongraterConfig();
    
    @SerialEntry
    public HealthAlarmConfig healthAlarm = new HealthAlarmConfig();
    
    @SerialEntry
    public EffectAlarmConfig effectAlarm = new EffectAlarmConfig();
    
    @SerialEntry
    public PrivateMessagingConfig privateMessaging = new PrivateMessagingConfig();
    
    @SerialEntry
    public GlobalChatConfig globalChat = new GlobalChatConfig();
    
    /**
     * Has no validate(), so logLevel is used exactly as read from the file.
     */
    @Environment(EnvType.CLIENT)
    public static class GeneralConfig {
        @SerialEntry
        public Logger.LogLevel logLevel = ModConstants.Defaults.LOG_LEVEL;
    }
    
    /**
     * Also has no validate(); enabled and color are not checked after loading.
     */
    @Environment(EnvType.CLIENT)
    public static class PlayerTabGlowConfig {
        @SerialEntry
        public boolean enabled = false;
        
        @SerialEntry
        public Color color = ModConstants.Defaults.PLAYER_TAB_GLOW_COLOR;
    }
    
    @Environment(EnvType.CLIENT)
    public static class CustomBrandConfig {
        @SerialEntry
        public boolean enabled = false;
        
        @SerialEntry
        public String brand = "fabric";
        
        /**
         * A null or blank brand resets to "fabric" first, so the length check never sees null; a
         * 70-character brand is then cut to its first 64 characters. Whitespace around a non-blank
         * brand is kept.
         */
        public void validate() {
            if (brand == null || brand.trim().isEmpty()) {
                brand = "fabric";
            }
            if (brand.length() > 64) {
                brand = brand.substring(0, 64);
            }
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class AutoRespawnConfig {
        @SerialEntry
        public boolean enabled = false;
        
        @SerialEntry
        public int delay = ModConstants.Defaults.AUTO_RESPAWN_DELAY;
        
        /**
         * A delay below AUTO_RESPAWN_MIN_DELAY becomes that minimum, and one above
         * AUTO_RESPAWN_MAX_DELAY becomes that maximum.
         */
        public void validate() {
            if (delay < ModConstants.Defaults.AUTO_RESPAWN_MIN_DELAY) {
                delay = ModConstants.Defaults.AUTO_RESPAWN_MIN_DELAY;
            }
            if (delay > ModConstants.Defaults.AUTO_RESPAWN_MAX_DELAY) {
                delay = ModConstants.Defaults.AUTO_RESPAWN_MAX_DELAY;
            }
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class CongraterConfig {
        @SerialEntry
        public boolean enabled = false;
        
        @SerialEntry
        public String deathMessage = "gg";
        
        @SerialEntry
        public String killMessage = "gg ez";
        
        @SerialEntry
        public boolean sendDeathMessage = true;
        
        @SerialEntry
        public boolean sendKillMessage = true;
        
        @SerialEntry
        public int messageDelay = ModConstants.Defaults.CONGRATER_MESSAGE_DELAY;
        
        /**
         * Unlike the brand check, this resets only null messages, so an empty or blank message is
         * kept. Both messages are then cut to MAX_MESSAGE_LENGTH, and messageDelay is clamped to
         * the range from CONGRATER_MIN_DELAY to CONGRATER_MAX_DELAY.
         */
        public void validate() {
            if (deathMessage == null) {
                deathMessage = "gg";
            }
            if (killMessage == null) {
                killMessage = "gg ez";
            }
            if (deathMessage.length() > ModConstants.Validation.MAX_MESSAGE_LENGTH) {
                deathMessage = deathMessage.substring(0, ModConstants.Validation.MAX_MESSAGE_LENGTH);
            }
            if (killMessage.length() > ModConstants.Validation.MAX_MESSAGE_LENGTH) {
                killMessage = killMessage.substring(0, ModConstants.Validation.MAX_MESSAGE_LENGTH);
            }
            if (messageDelay < ModConstants.Defaults.CONGRATER_MIN_DELAY) {
                messageDelay = ModConstants.Defaults.CONGRATER_MIN_DELAY;
            }
            if (messageDelay > ModConstants.Defaults.CONGRATER_MAX_DELAY) {
                messageDelay = ModConstants.Defaults.CONGRATER_MAX_DELAY;
            }
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class HealthAlarmConfig {
        @SerialEntry
        public boolean enabled = false;
        
        @SerialEntry
        public int threshold = ModConstants.Defaults.HEALTH_ALARM_THRESHOLD;
        
        @SerialEntry
        public int soundInterval = ModConstants.Defaults.HEALTH_ALARM_SOUND_INTERVAL;
        
        /**
         * Clamps threshold and soundInterval independently, each to its own pair of HEALTH_ALARM
         * minimum and maximum constants.
         */
        public void validate() {
            if (threshold < ModConstants.Defaults.HEALTH_ALARM_MIN_THRESHOLD) {
                threshold = ModConstants.Defaults.HEALTH_ALARM_MIN_THRESHOLD;
            }
            if (threshold > ModConstants.Defaults.HEALTH_ALARM_MAX_THRESHOLD) {
                threshold = ModConstants.Defaults.HEALTH_ALARM_MAX_THRESHOLD;
            }
            if (soundInterval < ModConstants.Defaults.HEALTH_ALARM_MIN_INTERVAL) {
                soundInterval = ModConstants.Defaults.HEALTH_ALARM_MIN_INTERVAL;
            }
            if (soundInterval > ModConstants.Defaults.HEALTH_ALARM_MAX_INTERVAL) {
                soundInterval = ModConstants.Defaults.HEALTH_ALARM_MAX_INTERVAL;
            }
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class EffectAlarmConfig {
        @SerialEntry
        public boolean enabled = false;
        
        @SerialEntry
        public int thresholds = ModConstants.Defaults.EFFECT_ALARM_THRESHOLDS;
        
        @SerialEntry
        public int soundInterval = ModConstants.Defaults.EFFECT_ALARM_SOUND_INTERVAL;
        
        /**
         * Uses the same clamping pattern as HealthAlarmConfig, with the EFFECT_ALARM bounds for
         * thresholds and soundInterval.
         */
        public void validate() {
            if (thresholds < ModConstants.Defaults.EFFECT_ALARM_MIN_THRESHOLD) {
                thresholds = ModConstants.Defaults.EFFECT_ALARM_MIN_THRESHOLD;
            }
            if (thresholds > ModConstants.Defaults.EFFECT_ALARM_MAX_THRESHOLD) {
                thresholds = ModConstants.Defaults.EFFECT_ALARM_MAX_THRESHOLD;
            }
            if (soundInterval < ModConstants.Defaults.EFFECT_ALARM_MIN_INTERVAL) {
                soundInterval = ModConstants.Defaults.EFFECT_ALARM_MIN_INTERVAL;
            }
            if (soundInterval > ModConstants.Defaults.EFFECT_ALARM_MAX_INTERVAL) {
                soundInterval = ModConstants.Defaults.EFFECT_ALARM_MAX_INTERVAL;
            }
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class PrivateMessagingConfig {
        @SerialEntry
        public boolean enabled = true;
        
        @SerialEntry
        public boolean alwaysFallbackToVanilla = false;
        
        @SerialEntry
        public String fallbackVanillaCommand = "msg";
        
        @SerialEntry
        public String fallbackCommandSyntax = "{command} {player} {message}";
        
        /**
         * § starts a Minecraft formatting code, and §r resets styling, so the {message} text does
         * not inherit the formatting that comes before it.
         */
        @SerialEntry
        public String incomingFormat = "{sender} whispers to you: §r{message}";
        
        @SerialEntry
        public String outgoingFormat = "You whisper to {recipient}: §r{message}";
        
        /**
         * Null or blank strings fall back to their initializer defaults before any length check,
         * so the substring calls never see null. The vanilla command is capped at
         * MAX_COMMAND_LENGTH and both formats at 256 characters; fallbackCommandSyntax gets only
         * the blank reset.
         */
        public void validate() {
            if (fallbackVanillaCommand == null || fallbackVanillaCommand.trim().isEmpty()) {
                fallbackVanillaCommand = "msg";
            }
            if (fallbackCommandSyntax == null || fallbackCommandSyntax.trim().isEmpty()) {
                fallbackCommandSyntax = "{command} {player} {message}";
            }
            if (incomingFormat == null || incomingFormat.trim().isEmpty()) {
                incomingFormat = "{sender} whispers to you: §r{message}";
            }
            if (outgoingFormat == null || outgoingFormat.trim().isEmpty()) {
                outgoingFormat = "You whisper to {recipient}: §r{message}";
            }
            if (fallbackVanillaCommand.length() > ModConstants.Validation.MAX_COMMAND_LENGTH) {
                fallbackVanillaCommand = fallbackVanillaCommand.substring(0, ModConstants.Validation.MAX_COMMAND_LENGTH);
            }
            if (incomingFormat.length() > 256) {
                incomingFormat = incomingFormat.substring(0, 256);
            }
            if (outgoingFormat.length() > 256) {
                outgoingFormat = outgoingFormat.substring(0, 256);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static class GlobalChatConfig {
        @SerialEntry
        public boolean enabled = false;

        /**
         * In Minecraft § codes, §8 is dark grey and §6 is gold, so the default tag shows Global in
         * gold between dark-grey brackets, and §r resets styling afterwards.
         */
        @SerialEntry
        public String prefix = "§8[§6Global§8]§r";

        @SerialEntry
        public String messageFormat = "{prefix} §7{sender}§r: {message}";

        @SerialEntry
        public String ownMessageFormat = "{prefix} §7You§r: {message}";

        /**
         * prefix is reset only when null, so an empty prefix is accepted; the two formats are
         * reset when null or blank. All three are then cut to 256 characters.
         */
        public void validate() {
            if (prefix == null) {
                prefix = "§8[§6Global§8]§r";
            }
            if (messageFormat == null || messageFormat.trim().isEmpty()) {
                messageFormat = "{prefix} §7{sender}§r: {message}";
            }
            if (ownMessageFormat == null || ownMessageFormat.trim().isEmpty()) {
                ownMessageFormat = "{prefix} §7You§r: {message}";
            }
            if (prefix.length() > 256) {
                prefix = prefix.substring(0, 256);
            }
            if (messageFormat.length() > 256) {
                messageFormat = messageFormat.substring(0, 256);
            }
            if (ownMessageFormat.length() > 256) {
                ownMessageFormat = ownMessageFormat.substring(0, 256);
            }
        }
    }
}
