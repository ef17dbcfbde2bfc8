/*
 * Writes the mod's log lines to standard output or standard error, filtered by the level chosen in
 * the loaded config. Each public method reports to Sentry first and then passes through log. As a
 * result, Sentry receives messages even when the config is missing or the level filter drops them.
 * LogLevel gives each level a numeric rank for comparison and a label for the config screen.
 */
package cyvator.utils.logger;

import dev.isxander.yacl3.api.NameableEnum;

import io.sentry.Sentry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;

@Environment(EnvType.CLIENT)
public class Logger {

    @Environment(EnvType.CLIENT)
    public enum LogLevel implements NameableEnum {
        /**
         * These numbers define the order used in filtering, where a higher rank is more severe.
         */
        DEBUG(0, "DEBUG"),
        INFO(1, "INFO"),
        WARN(2, "WARN"),
        ERROR(3, "ERROR");

        private final int level;
        private final String name;

        LogLevel(int level, String name) {
            this.level = level;
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        /**
         * Supplies the label YACL shows for this value, which is the same text as getName.
         */
        @Override
        public class_2561 getDisplayName() {
            return class_2561.method_43470(this.name);
        }
    }

    /**
     * Returns quietly before the config is loaded, so early log lines are not printed at all.
     */
    private static void log(LogLevel level, String message) {
        // Nothing is printed until the configuration is available
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager == null || !configManager.isLoaded()) {
            return;
        }

        ModConfig config = configManager.getConfig();
        if (LogLevel.DEBUG.getLevel() > config.general.logLevel.getLevel()) {
            return;
        }
        // Only process if the message level is at least as high as the config setting
        if (level.getLevel() < config.general.logLevel.getLevel()) {
            // Example: with WARN (2) configured, an INFO (1) call returns here, while ERROR (3) is
            // printed.
            return;
        }
        
        String prefix = "[Cyvator's Utils] [" + level.getName() + "] ";
        // Only ERROR goes to standard error. Lines read, for example, "[Cyvator's Utils] [WARN] "
        // followed by the message.
        if (level == LogLevel.ERROR) {
            System.err.println(prefix + message);
        } else {
            System.out.println(prefix + message);
        }

    }
    
    public static void debug(String message) {
        Sentry.captureMessage(message);
        log(LogLevel.DEBUG, message);
    }
    
    public static void info(String message) {
        Sentry.captureMessage(message);
        log(LogLevel.INFO, message);
    }
    
    public static void warn(String message) {
        Sentry.captureMessage(message);
        log(LogLevel.WARN, message);
    }
    
    /**
     * Wraps the message and cause in a new Exception so Sentry records both. The stack trace is
     * printed even when log filtered the message out.
     */
    public static void error(String message, Exception e) {
        Sentry.captureException(new Exception(message, e));
        log(LogLevel.ERROR, message);
        e.printStackTrace();
    }
}
