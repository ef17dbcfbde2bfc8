/*
 * Respawns the player automatically once they have been dead for the configured delay. A tick
 * callback tracks state in deathTime and wasDead. The first dead tick records the time, and later
 * dead ticks compare the elapsed milliseconds with the delay. Any live tick, a disabled setting or
 * a missing player clears the state.
 */
package cyvator.utils.autorespawn;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class AutoRespawn {

    /**
     * Wall-clock milliseconds of the first tick seen dead. It only has meaning while wasDead is
     * true.
     */
    private static long deathTime = 0;
    private static boolean wasDead = false;

    public static void init() {
        ConfigManager configManager = ConfigManager.getInstance();
        // If configuration is not loaded, the callback is never registered and auto respawn stays
        // off for the session.
        if (configManager == null || !configManager.isLoaded()) return;

        ModConfig config = configManager.getConfig();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!config.autoRespawn.enabled || client.field_1724 == null) {
                resetDeathState();
                return;
            }

            if (client.field_1724.method_29504()) {
                handleRespawn(client);
            } else {
                resetDeathState();
            }
        });
    }

    private static void handleRespawn(class_310 client) {
        // The time is recorded only on the change into the dead state, so the delay counts from
        // the first dead tick and not from each tick.
        if (!wasDead) {
            deathTime = System.currentTimeMillis();
            wasDead = true;
            Logger.info("Player died");
        }

        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager == null || !configManager.isLoaded()) return;

        ModConfig config = configManager.getConfig();

        // delay is compared in milliseconds. For example, 1500 respawns on the first dead tick at
        // least 1.5 seconds after the recorded time.
        if (System.currentTimeMillis() - deathTime >= config.autoRespawn.delay) {
            if (client.field_1724 != null) {
                Logger.info("Auto respawning player");
                client.field_1724.method_7331();
                client.method_1507(null);
                // Clearing the state straight away means that if the player still reads as dead on
                // the next tick, a fresh delay starts instead of an immediate second call.
                resetDeathState();
            }
        }
    }

    private static void resetDeathState() {
        deathTime = 0;
        wasDead = false;
    }
}
