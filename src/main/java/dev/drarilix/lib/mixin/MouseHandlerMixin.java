package dev.drarilix.lib.mixin;

import dev.drarilix.lib.api.hud.GoblinHud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes left-button press, drag and release to the HUD editor's chat drag
 * while the chat screen is open, cancelling vanilla handling when the drag
 * takes the event.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {
    @Shadow
    @Final
    private class_310 field_1779;

    /** The vanilla method that receives every physical mouse-button event. */
    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void g0blinlib$hudDragButton(long window, class_11910 buttonInfo, int action, CallbackInfo ci) {
        // button 0 = left; action 0 = release, 1 = press
        if (buttonInfo.comp_4801() != 0) {
            // Only the left button is routed; everything else goes to vanilla untouched.
            return;
        }
        // A release is handled even if the screen has changed, so a drag never stays held. It is
        // consumed only when a drag was active.
        if (action == 0) {
            if (GoblinHud.chatDragging()) {
                GoblinHud.chatRelease();
                ci.cancel();
            }
            return;
        }
        // Only a press can start a drag, and only while the chat screen is open.
        if (action != 1 || !(field_1779.field_1755 instanceof class_408)) {
            return;
        }
        class_1041 gameWindow = field_1779.method_22683();
        class_312 mouse = (class_312) (Object) this;
        // Cancelled only when the editor claims the press, so other clicks still reach vanilla.
        if (GoblinHud.chatPress(mouse.method_68879(gameWindow), mouse.method_68883(gameWindow))) {
            ci.cancel();
        }
    }

    /** Movement is routed to the editor only while a chat press/drag already owns the mouse button. */
    @Inject(method = "method_1600", at = @At("TAIL"))
    private void g0blinlib$hudDragMove(long windowHandle, double x, double y, CallbackInfo ci) {
        // Injected at TAIL and not cancellable: vanilla has already processed the move.
        if (!GoblinHud.chatDragging()) {
            return;
        }
        if (!(field_1779.field_1755 instanceof class_408)) {
            // The screen closed mid-drag, so the drag is ended rather than left owning the button.
            GoblinHud.chatRelease();
            return;
        }
        class_1041 gameWindow = field_1779.method_22683();
        class_312 mouse = (class_312) (Object) this;
        GoblinHud.chatMove(mouse.method_68879(gameWindow), mouse.method_68883(gameWindow));
    }
}
