/*
 * During GreatSageMenu's main-page draw, intercepts the sage dialogue's static render. It resolves
 * the current line from the shadowed dialogue state and passes it to GreatSageMenu.voice, then
 * cancels the dialogue's own drawing. Outside menu drawing, or off the main page, the dialogue
 * renders as usual.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.greatsage.GreatSageMenu;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link GreatSageMenu} draws its main page, hands it the sage's current
 * dialogue line instead of letting the dialogue render itself.
 */
@Pseudo
@Mixin(
        targets = "dev.dedek.greatsage.client.SageDialogue",
        remap = false
)
public abstract class MixinGreatSageDialogue {

    /**
     * The dialogue's current text key, which is turned into a translation key below.
     */
    @Shadow
    private static String textKey;
    /**
     * When non-null, this component's text takes priority over the translated key.
     */
    @Shadow
    @Nullable
    private static Component override;

    @Shadow
    static void update() {}

    @Shadow
    static boolean active() {
        // This is only a placeholder body; at runtime the call reaches the target's own method.
        return false;
    }

    @Inject(
            method = "render(Lnet/minecraft/client/gui/GuiGraphics;FFF)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void tensuraInterface$line(GuiGraphics g, float x, float y, float partialTick, CallbackInfo ci) {
        if (!GreatSageMenu.drawing()) {
            return;
        } else if (!GreatSageMenu.onMain()) {
            return;
        }

        // Runs the target's update before active(), textKey and override are read.
        update();
        if (active()) {
            // Every "voice." is removed and "greatsage.voice." is prefixed; for example,
            // "voice.hello" becomes "greatsage.voice.hello".
            String key = "greatsage.voice." + textKey.replace("voice.", "");
            // With no override and no translation for the key, the text is empty.
            String text = override != null ? override.getString()
                    : I18n.exists(key) ? I18n.get(key) : "";
            // Empty text is not passed to the menu.
            if (!text.isEmpty()) {
                GreatSageMenu.voice(text);
            }
        }

        // The render is cancelled even when the dialogue is inactive or the text is empty, so the
        // dialogue never draws on the main page.
        ci.cancel();
    }
}
