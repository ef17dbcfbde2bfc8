package cyvator.utils.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvator.utils.congrater.Congrater;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class PlayerKillTrackerMixin {
    @Inject(method = "onDeath", at = @At("HEAD"))
    private void onPlayerKilled(class_1282 source, CallbackInfo ci) {
        // The double cast lets the mixin treat itself as the target class instance at runtime.
        class_1309 entity = (class_1309)(Object)this;
        if (entity instanceof class_1657) {
            class_1297 attacker = source.method_5529();
            if (attacker instanceof class_1657) {
                String killerName = ((class_1657)attacker).method_7334().getName();
                Congrater.onPlayerKilled(killerName);
            }
        }
    }
}
