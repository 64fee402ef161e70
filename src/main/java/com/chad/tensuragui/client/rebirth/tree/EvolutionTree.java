package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.invui.InvUi;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.rebirth.RaceCompendium;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Entry points to the evolution tree. When the tree is unavailable or fails to open,
 * Tensura's own evolution screen ({@code ScreenHelper.openScreen(-2)}) is opened instead.
 */
public final class EvolutionTree {

    private EvolutionTree() {
    }

    /** Gate for the tree; false routes callers to Tensura's screen. */
    public static boolean available() {
        return RaceCompendium.available();
    }

    /**
     * From the Chronicle the tree opens with the Chronicle as its way back; otherwise
     * the menu is left first and the tree opens with the menu's current tab as the way back.
     */
    public static void openFromCodex(@Nullable String trace) {
        Minecraft mc = Minecraft.getInstance();
        // The Chronicle shortcut only applies when the tree is available; otherwise it falls
        // through and the menu path opens Tensura's screen.
        if (mc.screen instanceof ChronicleScreen chronicle && available()) {
            RaceCompendium.openEvolution(() -> chronicle);
            return;
        }
        // The tab is read before leaving the menu, because afterwards mc.screen no longer holds
        // the menu.
        MenuTab tab = mc.screen instanceof UnifiedMenuScreen menu ? menu.tab() : null;
        MenuActions.leaveMenuThen(() -> open(tab, trace));
    }

    /**
     * Open the evolution constellation rooted at the player's current race.
     * {@code tab} is the menu tab to go back to, or null to close to the game.
     * On failure Tensura's screen is opened instead.
     */
    public static void open(@Nullable MenuTab tab, @Nullable String trace) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!available()) {
            openTensura();
            return;
        }
        try {
            // A null tab passes a null supplier, which makes 'back' close to the game. The
            // supplier re-reads the player each time it is called, so a player gone by then yields
            // null.
            RaceCompendium.openEvolution(tab == null ? null : () -> {
                LocalPlayer player = Minecraft.getInstance().player;
                return player == null ? null : InvUi.screen(player, tab);
            });
            TensuraInterface.LOG.debug("Evolution constellation opened (back to {})", tab);
        } catch (RuntimeException | LinkageError e) {
            TreeGuard.fail("open", null, e, null);
            openTensura();
        }
    }

    /** Tensura's own evolution screen. */
    static void openTensura() {
        try {
            // -2 is passed as is to Tensura's helper; failure here is only logged, because there
            // is no further fallback.
            ScreenHelper.openScreen(-2);
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.error("Tensura's evolution screen could not be opened", e);
        }
    }
}
