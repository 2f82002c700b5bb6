package dev.drarilix.lib.mixin;

import dev.drarilix.lib.client.Indicators;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2761;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds the TPS indicator with the game time of each world-time packet
 * handled on the client thread.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class TimePacketMixin {
    @Inject(method = "method_11079", at = @At("HEAD"))
    private void g0blinlib$time(class_2761 packet, CallbackInfo ci) {
        // The handler can be entered off the client thread before being re-run on it. Only the
        // client-thread pass is counted, so each packet is sampled once and Indicators' static
        // state is touched from one thread.
        if (class_310.method_1551().method_18854()) {
            Indicators.onTime(packet.comp_3219());
        }
    }
}
