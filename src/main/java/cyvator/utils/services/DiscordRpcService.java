/*
 * Keeps one client-side link to Discord Rich Presence and publishes the activity shown on the
 * user's profile. initialize builds the RPC client and an event handler whose ready callback marks
 * the link live and pushes the default presence, while its disconnected callback clears that mark
 * and schedules a reconnect five seconds later. Two flags are shared across threads: initialized
 * means setup succeeded and connected means Discord reported ready. Presence updates go out only
 * when both are true, so initialize must run first and updates before the ready callback are
 * dropped.
 */
package cyvator.utils.services;

import dev.firstdark.rpc.DiscordRpc;
import dev.firstdark.rpc.enums.ActivityType;
import dev.firstdark.rpc.enums.ErrorCode;
import dev.firstdark.rpc.handlers.DiscordEventHandler;
import dev.firstdark.rpc.models.DiscordJoinRequest;
import dev.firstdark.rpc.models.DiscordRichPresence;
import dev.firstdark.rpc.models.User;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class DiscordRpcService {
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static DiscordRpcService instance;
    /**
     * Set only after rpc.init returns without throwing, and reset to false when setup throws; it
     * gates updates and pending reconnects.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Written only by the ready and disconnected callbacks, which may run off the caller's thread,
     * hence the atomic.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    
    private DiscordRpc rpc;
    private DiscordEventHandler eventHandler;

    private DiscordRpcService() {
        // Private constructor - use getInstance()
    }

    /**
     * Null is checked outside and again inside the class lock, so two threads racing on first use
     * create one instance while later calls skip the lock.
     */
    public static DiscordRpcService getInstance() {
        if (instance == null) {
            synchronized (DiscordRpcService.class) {
                if (instance == null) {
                    instance = new DiscordRpcService();
                }
            }
        }
        return instance;
    }

    /**
     * A repeat call after success only logs a warning, so the client and handler are built once.
     */
    public void initialize() {
        if (initialized.get()) {
            Logger.warn("Discord RPC service already initialized");
            return;
        }

        try {
            rpc = new DiscordRpc();
            rpc.setDebugMode(false);
            
            // Kept in a field so attemptReconnect can hand the same callbacks back to init.
            eventHandler = new DiscordEventHandler() {
                @Override
                public void ready(User user) {
                    Logger.info("Discord RPC connected for user: " + user.getUsername());
                    connected.set(true);
                    // The flag is set first because updateDefaultPresence returns early unless
                    // connected.
                    updateDefaultPresence();
                }

                @Override
                public void disconnected(ErrorCode errorCode, String message) {
                    Logger.warn("Discord RPC disconnected: " + errorCode + " - " + message);
                    connected.set(false);
                    
                    // Attempt to reconnect after 5 seconds
                    CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(() -> {
                        // Checked when the delayed task runs, not when it is scheduled.
                        if (initialized.get()) {
                            attemptReconnect();
                        }
                    });
                }

                @Override
                public void errored(ErrorCode errorCode, String message) {
                    Logger.warn("Discord RPC error: " + errorCode + " - " + message);
                }

                @Override
                public void joinGame(String joinSecret) {
                    Logger.debug("Discord RPC join game request");
                }

                @Override
                public void spectateGame(String spectateSecret) {
                    Logger.debug("Discord RPC spectate game request");
                }

                @Override
                public void joinRequest(DiscordJoinRequest joinRequest) {
                    Logger.debug("Discord RPC join request from");
                }
            };

            // Only the ready callback sets connected.
            rpc.init("YOUR_DISCORD_APPLICATION_ID", eventHandler, false);
            initialized.set(true);
            Logger.info("Discord RPC service initialized successfully");
        } catch (Exception e) {
            Logger.error("Failed to initialize Discord RPC service", e);
            // Leaves the flag false so a later initialize call can try again.
            initialized.set(false);
        }
    }

    /**
     * Sends fixed details, state, image, activity type and download button; nothing happens until
     * ready has fired.
     */
    public void updateDefaultPresence() {
        if (!isConnected()) {
            return;
        }

        try {
            DiscordRichPresence presence = DiscordRichPresence.builder()
                    .details("Playing Minecraft with Kestrel's Utils")
                    .state("Version 1.0.5")
                    .activityType(ActivityType.PLAYING)
                    .largeImageKey("flower")
                    .largeImageText("Kestrel's Utils v1.0.5")
                    .button(DiscordRichPresence.RPCButton.of("Download Mod", "https://modrinth.com/mod/kestrels-utils"))
                    .build();

            rpc.updatePresence(presence);
            Logger.debug("Updated Discord presence with default information");
        } catch (Exception e) {
            Logger.error("Failed to update Discord presence", e);
        }
    }

    /**
     * A null argument falls back to the default text, e.g. updatePresence(null, "In a lobby")
     * keeps the default details line and shows "In a lobby" as state.
     */
    public void updatePresence(String details, String state) {
        if (!isConnected()) {
            return;
        }

        try {
            DiscordRichPresence presence = DiscordRichPresence.builder()
                    .details(details != null ? details : "Playing Minecraft with Kestrel's Utils")
                    .state(state != null ? state : "Version 1.0.5")
                    .activityType(ActivityType.PLAYING)
                    .largeImageKey("flower")
                    .largeImageText("Kestrel's Utils v1.0.5")
                    .button(DiscordRichPresence.RPCButton.of("Download Mod", "https://modrinth.com/mod/kestrels-utils"))
                    .build();

            rpc.updatePresence(presence);
            // Logs the raw arguments, so a null appears as "null" here although default text was
            // sent.
            Logger.debug("Updated Discord presence: " + details + " | " + state);
        } catch (Exception e) {
            Logger.error("Failed to update Discord presence", e);
        }
    }

    /**
     * Returns without calling init if setup never succeeded or a ready callback already restored
     * the link, so stale delayed tasks do nothing.
     */
    private void attemptReconnect() {
        if (!initialized.get() || connected.get()) {
            return;
        }

        try {
            Logger.info("Attempting to reconnect to Discord RPC...");
            rpc.init("YOUR_DISCORD_APPLICATION_ID", eventHandler, false);
        } catch (Exception e) {
            Logger.error("Failed to reconnect to Discord RPC", e);
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Both flags are required, so a connected mark left over after failed setup cannot enable
     * updates.
     */
    public boolean isConnected() {
        return initialized.get() && connected.get();
    }
}
