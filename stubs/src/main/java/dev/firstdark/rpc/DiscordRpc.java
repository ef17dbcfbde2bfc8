// Stand-in for the Discord RPC library. The Discord client is a host program and is not rebuilt:
// init answers ready, as a running Discord client would once it has shaken hands, and each presence
// is printed.
package dev.firstdark.rpc;

import dev.firstdark.rpc.handlers.DiscordEventHandler;
import dev.firstdark.rpc.models.DiscordRichPresence;
import dev.firstdark.rpc.models.User;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class DiscordRpc {
    private boolean debugMode;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(String applicationId, DiscordEventHandler handler, boolean autoRegister) {
        if (debugMode) {
            System.out.println("[discord] init " + applicationId);
        }
        CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(() -> handler.ready(new User("stand-in")));
    }

    public void updatePresence(DiscordRichPresence presence) {
        System.out.println("[discord] presence: " + presence);
    }
}
