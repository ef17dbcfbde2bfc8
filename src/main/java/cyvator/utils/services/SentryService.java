/*
 * Sets up Sentry error reporting for the client and wraps its capture calls. initialize configures
 * the SDK once with release, environment, sampling and fixed mod tags, and registers a before-send
 * hook that copies every entry of additionalContext onto each outgoing event. addContext and
 * removeContext keep that map and Sentry's global tags in step, and the level and server helpers
 * build on them. Every method except isInitialized returns silently until initialize succeeds, so
 * earlier calls are dropped, not queued.
 */
package cyvator.utils.services;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class SentryService {
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static SentryService instance;
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Synchronized because callers may add or remove keys while the before-send hook iterates the
     * map.
     */
    private final Map<String, String> additionalContext = Collections.synchronizedMap(new HashMap<>());

    private SentryService() {
        // Private constructor - use getInstance()
    }

    /**
     * Null is checked outside and again inside the class lock so only one instance is ever built.
     */
    public static SentryService getInstance() {
        if (instance == null) {
            synchronized (SentryService.class) {
                if (instance == null) {
                    instance = new SentryService();
                }
            }
        }
        return instance;
    }

    /**
     * A repeat call after success only logs a warning; after a failure the flag stays false and a
     * retry is allowed.
     */
    public void initialize() {
        if (initialized.get()) {
            Logger.warn("Sentry service already initialized");
            return;
        }

        try {
            Sentry.init(options -> {
                options.setDsn("https://YOUR_SENTRY_KEY@sentry.example/42");
                options.setRelease("1.0.5");
                options.setEnvironment("production");
                options.setDebug(false);
                options.setDiagnosticLevel(SentryLevel.ERROR);
                // Sends roughly one in ten performance transactions.
                options.setTracesSampleRate(0.1);
                
                // Add mod information
                options.setTag("mod.name", "Kestrel's Utils");
                options.setTag("mod.version", "1.0.5");
                options.setTag("mod.id", "kestrels-utils");
                
                // Add before send callback
                options.setBeforeSend((event, hint) -> {
                    // Add any additional context
                    additionalContext.forEach((key, value) -> event.setTag(key, value));
                    // Returning the event keeps it; a map entry overwrites any event tag with the
                    // same key.
                    return event;
                });
            });

            initialized.set(true);
            Logger.info("Sentry service initialized successfully");
        } catch (Exception e) {
            Logger.error("Failed to initialize Sentry service", e);
            initialized.set(false);
        }
    }

    /**
     * Stores the pair in the map and as a global Sentry tag; a repeated key replaces the earlier
     * value in both.
     */
    public void addContext(String key, String value) {
        if (!initialized.get()) {
            return;
        }

        additionalContext.put(key, value);
        Sentry.setTag(key, value);
        Logger.debug("Added context: " + key + " = " + value);
    }

    public void removeContext(String key) {
        if (!initialized.get()) {
            return;
        }

        // Removed from both places, since removing only the Sentry tag would let the before-send
        // hook add it back.
        additionalContext.remove(key);
        Sentry.removeTag(key);
        Logger.debug("Removed context: " + key);
    }

    public void reportException(Throwable exception) {
        if (!initialized.get()) {
            return;
        }

        try {
            Sentry.captureException(exception);
            Logger.debug("Reported exception to Sentry: " + exception.getClass().getSimpleName());
        } catch (Exception e) {
            Logger.error("Failed to report exception to Sentry", e);
        }
    }

    /**
     * Tags set inside withScope apply to this one capture and never join the global tags or the
     * map.
     */
    public void reportException(Throwable exception, Map<String, String> context) {
        if (!initialized.get()) {
            return;
        }

        try {
            Sentry.withScope(scope -> {
                // Add context to this specific event
                context.forEach(scope::setTag);
                
                // Report the exception
                Sentry.captureException(exception);
            });
            Logger.debug("Reported exception with context to Sentry: " + exception.getClass().getSimpleName());
        } catch (Exception e) {
            Logger.error("Failed to report exception with context to Sentry", e);
        }
    }

    public void reportMessage(String message, SentryLevel level) {
        if (!initialized.get()) {
            return;
        }

        try {
            Sentry.captureMessage(message, level);
            Logger.debug("Reported message to Sentry: " + message);
        } catch (Exception e) {
            Logger.error("Failed to report message to Sentry", e);
        }
    }

    /**
     * Shorthand for reportMessage at ERROR level.
     */
    public void reportError(String message) {
        reportMessage(message, SentryLevel.ERROR);
    }

    public void reportWarning(String message) {
        reportMessage(message, SentryLevel.WARNING);
    }

    public void reportInfo(String message) {
        reportMessage(message, SentryLevel.INFO);
    }

    public void setLevel(String level) {
        if (!initialized.get()) {
            return;
        }

        // Stored under the key "level", so it rides on every later event like any other context
        // entry.
        addContext("level", level);
    }

    /**
     * A null argument is skipped and any earlier value for that key stays, e.g.
     * setServerContext("Hub", null) after an earlier IP keeps the old server.ip.
     */
    public void setServerContext(String serverName, String serverIp) {
        if (!initialized.get()) {
            return;
        }

        if (serverName != null) {
            addContext("server.name", serverName);
        }
        if (serverIp != null) {
            addContext("server.ip", serverIp);
        }
    }

    public void clearServerContext() {
        if (!initialized.get()) {
            return;
        }

        // Removes both keys whether or not they were set.
        removeContext("server.name");
        removeContext("server.ip");
    }

    /**
     * Breadcrumbs are held by Sentry and sent with later captured events, not on their own.
     */
    public void addBreadcrumb(String message, String category) {
        if (!initialized.get()) {
            return;
        }

        try {
            // Add breadcrumb
            Sentry.addBreadcrumb(message, category);
            Logger.debug("Added breadcrumb: " + category + " - " + message);
        } catch (Exception e) {
            Logger.error("Failed to add breadcrumb", e);
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }
}
