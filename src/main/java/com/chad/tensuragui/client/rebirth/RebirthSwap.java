package com.chad.tensuragui.client.rebirth;

import io.github.manasmods.tensura.client.screen.ReincarnationScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * When the Tensura Reincarnation screen is the one being opened, open a
 * Tempest replacement on the same menu instead.
 *
 * <p>If the guard is tripped, the screen is disabled in the config, or
 * anything fails, nothing is replaced and the original screen opens.
 */
public final class RebirthSwap {
    private RebirthSwap() {}

    /**
     * Failures land in the guard and leave the event's screen unchanged, so the original screen
     * still opens.
     */
    public static void onScreenOpening(ScreenEvent.Opening event) {
        try {
            Screen incoming = event.getNewScreen();
            if (incoming == null) return;
            // An exact class match, so a subclass of the Reincarnation screen, including any
            // replacement, is left alone.
            if (incoming.getClass() != ReincarnationScreen.class) return;
            if (RebirthGuard.broken()) return;
            if (!RebirthConfig.screenEnabled()) return;

            Minecraft mc = Minecraft.getInstance();
            // The replacement needs the player's inventory, so without a player nothing is
            // swapped.
            if (mc.player == null) return;

            ReincarnationScreen original = (ReincarnationScreen) incoming;
            // Reuse the original screen's menu and title.
            event.setNewScreen(new TempestReincarnationScreen(
                    original.getMenu(), mc.player.getInventory(), original.getTitle()));
        } catch (Throwable error) {
            RebirthGuard.fail("swap", null, error, null);
        }
    }
}
