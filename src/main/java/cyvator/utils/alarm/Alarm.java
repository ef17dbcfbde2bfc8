/*
 * Plays a warning sound while the player's health stays at or below the configured threshold, and
 * repeats it every soundInterval seconds for as long as it stays low. init registers one
 * end-of-tick callback. That callback counts consecutive low ticks in tickCounter and resets the
 * count when health rises above the threshold or when a sound plays.
 */
package cyvator.utils.alarm;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;

@Environment(EnvType.CLIENT)
public class Alarm {

    /**
     * Number of consecutive ticks spent at low health since the last sound or recovery.
     */
    private static int tickCounter = 0;

    public static void init() {
        ConfigManager configManager = ConfigManager.getInstance();
        // If configuration is not loaded yet, no callback is registered and the alarm stays off
        // for the session. The config object is captured here, so later edits to its fields are
        // seen on each tick.
        if (configManager == null || !configManager.isLoaded()) return;

        ModConfig config = configManager.getConfig();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The tick is skipped without resetting tickCounter when the alarm is off, there is no
            // player, or any of the three player checks is true.
            if (!config.healthAlarm.enabled ||
                client.field_1724 == null ||
                client.field_1724.method_29504() ||
                client.field_1724.method_7325() ||
                client.field_1724.method_7337()) {
                return;
            }
            // The value is truncated before the compare. For example, 6.9 with a threshold of 6
            // becomes 6, which counts as low.
            int currentHealth = (int) client.field_1724.method_6032();
            if (currentHealth <= config.healthAlarm.threshold) {
                tickCounter++;
                // soundInterval is in seconds of consecutive low ticks, at 20 ticks per second. For
                // example, 5 means one sound every 100 ticks while low.
                if (tickCounter >= config.healthAlarm.soundInterval * 20) {
                    playWarningSound(client);
                    tickCounter = 0;
                }
            } else {
                tickCounter = 0;
            }
        });
    }

    private static void playWarningSound(class_310 client) {
        class_3414 sound = class_3417.field_14627;
        client.method_1483().method_4873(class_1109.method_4757(sound, 1.0f, 0.7f));
    }
}
