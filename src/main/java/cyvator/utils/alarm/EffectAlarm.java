/*
 * Plays a warning sound when active effects are close to running out. A tick callback works only
 * every TICK_INTERVAL ticks and reads the configuration fresh each time. For each effect whose
 * remaining ticks fall within the threshold and which fails the method_48559 check, it adds
 * TICK_INTERVAL to the shared soundIntervalCounter. When that counter reaches the configured
 * interval, the sound plays and the counter resets.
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
import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class EffectAlarm {

    /**
     * Counts every client tick since registration. It is used only for the gate that runs checks
     * every TICK_INTERVAL ticks.
     */
    private static int tickCounter = 0;

    /**
     * Shared by all effects, in ticks. It grows by TICK_INTERVAL for each qualifying effect on each
     * check.
     */
    private static int soundIntervalCounter = 0;

    private static final int TICK_INTERVAL = 10;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickCounter++;
            // tickCounter is incremented before this test, so the checks run on ticks 10, 20, 30
            // and so on, once every TICK_INTERVAL ticks.
            if (tickCounter % TICK_INTERVAL != 0) {
                return;
            }

            // Looked up on each check rather than once at init, so the alarm starts working as
            // soon as configuration loads.
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager == null || !configManager.isLoaded()) return;

            ModConfig config = configManager.getConfig();
            if (!config.effectAlarm.enabled || client.field_1724 == null) {
                return;
            }

            client.field_1724.method_6026().forEach(effectInstance -> {
                if (effectInstance == null) return;

                int remainingDuration = effectInstance.method_5584();

                int thresholdSeconds = config.effectAlarm.thresholds;
                // Seconds are converted to ticks. For example, thresholds 5 gives 100 ticks: an
                // effect with 100 ticks left qualifies and one with 101 does not. The test
                // remainingDuration > 0 excludes 0.
                int thresholdTicks = thresholdSeconds * 20;

                if (remainingDuration > 0 && remainingDuration <= thresholdTicks) {
                    if (!effectInstance.method_48559()) {
                        soundIntervalCounter += TICK_INTERVAL;
                        int soundIntervalTicks = config.effectAlarm.soundInterval * 20;

                        // For example, soundInterval 3 gives 60 ticks. One qualifying effect adds
                        // 10 per check and sounds after 6 checks. Two qualifying effects add 20
                        // per check and sound after 3.
                        if (soundIntervalCounter >= soundIntervalTicks) {
                            playWarningSound(client);
                            soundIntervalCounter = 0;
                            Logger.debug("Effect alarm triggered - effect expiring in " + (remainingDuration / 20) + " seconds");
                        }
                    }
                }
            });
        });
    }

    private static void playWarningSound(class_310 client) {
        // Sound failures are logged here so they don't escape into the tick callback.
        try {
            class_3414 sound = class_3417.field_14627;
            client.method_1483().method_4873(class_1109.method_4757(sound, 1.0f, 0.7f));
        } catch (Exception e) {
            Logger.error("Failed to play warning sound", e);
        }
    }
}
