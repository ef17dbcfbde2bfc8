/*
 * Overrides the client brand write in class_8709. When the config is loaded, the brand feature is
 * enabled and a non-empty brand is set, the configured string is written to the buffer and the
 * original method is cancelled. Otherwise the original write runs unchanged.
 */
package cyvator.utils.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_8709;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;

@Environment(EnvType.CLIENT)
@Mixin(class_8709.class)
public class CustomBrandMixin {
	@Inject(at = @At(value = "HEAD"), method = "write(Lnet/minecraft/network/PacketByteBuf;)V", cancellable = true)
	public void changeClientBrand(class_2540 buf, CallbackInfo callbackInfo) {
		ConfigManager configManager = ConfigManager.getInstance();
		if (configManager == null || !configManager.isLoaded()) {
			return;
		}
		ModConfig config = configManager.getConfig();
		if (!config.customBrand.enabled) {
			return;
		}
		String customBrand = config.customBrand.brand;
		if (customBrand != null && !customBrand.isEmpty()) {
			// Replace the vanilla brand string with the configured one
			buf.method_10814(customBrand);
			// Cancelling keeps the original body from writing a second brand after the configured
			// one.
			callbackInfo.cancel();
		}
	}
}
