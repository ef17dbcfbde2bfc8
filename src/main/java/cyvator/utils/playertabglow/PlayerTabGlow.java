package cyvator.utils.playertabglow;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;

@Environment(EnvType.CLIENT)
public class PlayerTabGlow {
	/**
	 * Returns true only when the outline was filled; for example size 8 at (10, 20) fills from (9,
	 * 19) to (19, 29), a 10-by-10 square.
	 */
	public static boolean drawOutlineIfNeeded(class_332 context, class_2960 texture, int x, int y, int size) {
		ConfigManager configManager = ConfigManager.getInstance();
		ModConfig config = configManager.getConfig();
		if (!config.playerTabGlow.enabled) {
			return false;
		}
		if (shouldDrawOutline(texture.method_12832())) {
			// Fill a square one pixel larger than the head so it shows as an outline behind it
			context.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, config.playerTabGlow.color.getRGB());
			return true;
		}
		return false;
	}

	private static boolean shouldDrawOutline(String skinPath) {
		// With no world loaded there is no player list to compare, so nothing is outlined.
		if (class_310.method_1551().field_1687 == null) {
			return false;
		}
		return class_310.method_1551().field_1687.method_18456().stream()
			.map(class_742::method_52814)
			.map(class_8685::comp_1626)
			.map(class_2960::method_12832)
			.anyMatch(skinPath::equals);
	}
}
