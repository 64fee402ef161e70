package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.invui.InvUi;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.action.MenuActions;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * The race browser: the rebirth screen opened in browse mode, on a menu that no ritual stands behind.
 */
public final class RaceCompendium {

    private RaceCompendium() {}

    /** Whether the compendium can open at all: the rebirth screen is enabled and not broken. */
    public static boolean available() {
        return RebirthConfig.screenEnabled() && !RebirthGuard.broken();
    }

    /**
     * Opens the compendium from the codex. Leaves the menu first and remembers its tab, so the
     * browser can return to it.
     */
    public static void openFromCodex() {
        // Read before leaving the menu, because afterwards the current screen is no longer the
        // menu.
        MenuTab returnTab = Minecraft.getInstance().screen instanceof UnifiedMenuScreen menu
                ? menu.tab()
                : null;
        MenuActions.leaveMenuThen(() -> open(returnTab));
    }

    /** Opens the browser; without a tab there is no screen to return to. */
    public static void open(@Nullable MenuTab returnTab) {
        // The return screen is rebuilt from the tab on demand.
        open(returnTab == null ? null : () -> {
            LocalPlayer player = Minecraft.getInstance().player;
            // Null when no player exists at the moment the browser asks for its return screen.
            return player == null ? null : InvUi.screen(player, returnTab);
        }, false);
    }

    /** Opens the compendium preselecting the player's current race. */
    public static void openEvolution(@Nullable Supplier<Screen> returnScreen) {
        open(returnScreen, true);
    }

    private static void open(@Nullable Supplier<Screen> returnScreen, boolean evolutionCeremony) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Quietly does nothing without a player or while the rebirth screen is disabled or broken.
        if (player == null || !available()) {
            return;
        }
        try {
            // A browse never runs the ritual, so the menu is a local shell.
            ReincarnationMenu menu = new ReincarnationMenu(-1, player.getInventory(),
                    player, false, 0, 0.0F, 0.0F);
            // Only evolution mode preselects; a player without a race also gives null, so nothing
            // is preselected.
            String selectedFormId =
                    evolutionCeremony ? RaceAPI.getRaceFrom(player)
                            .getRace()
                            .map(race -> race.getRaceId().toString())
                            .orElse(null) : null;
            mc.setScreen(new TempestReincarnationScreen(menu, player.getInventory(),
                    Component.translatable("tensura_gui.honour.races"), true, returnScreen,
                    selectedFormId));
            TensuraInterface.LOG.debug("Race browser opened (evolution {}, form {})",
                    evolutionCeremony, selectedFormId);
        } catch (RuntimeException | LinkageError error) {
            TensuraInterface.LOG.error("Race Compendium could not be opened", error);
        }
    }
}
