package cyvator.utils.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvator.utils.playertabglow.PlayerTabGlow;

@Environment(EnvType.CLIENT)
@Mixin(class_7532.class)
public class PlayerSkinDrawerMixin1202 {
	@Inject(
		method = "Lnet/minecraft/class_7532;method_44445(Lnet/minecraft/class_332;Lnet/minecraft/class_2960;IIIZZ)V",
		at = @At(value = "HEAD"),
		remap = false
	)
	private static void draw(
		class_332 context,
		class_2960 texture,
		int x,
		int y,
		int size,
		boolean hatVisible,
		boolean upsideDown,
		CallbackInfo ci
	) {
		// The boolean result is ignored and the injection is not cancellable, so the original head
		// drawing always runs afterwards, on top of any outline.
		PlayerTabGlow.drawOutlineIfNeeded(context, texture, x, y, size);
	}
}
