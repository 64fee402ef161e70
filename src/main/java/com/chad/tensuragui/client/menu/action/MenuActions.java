package com.chad.tensuragui.client.menu.action;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.compat.backpacks.BackpackCompat;
import com.chad.tensuragui.client.compat.curios.CuriosCompat;
import com.chad.tensuragui.client.compat.ftbchunks.FtbChunksCompat;
import com.chad.tensuragui.client.ui.ScreenTransitions;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Menu and rail action helpers. */
public final class MenuActions {

    private MenuActions() {
    }

    /**
     * Leaves the menu/HUD (keeping the cursor where it is) and then runs {@code then}; failures
     * of {@code then} are logged rather than thrown.
     */
    public static void leaveMenuThen(Runnable then) {
        // With no player there is nothing to close or open, so the action is skipped entirely
        // rather than run without leaving the menu.
        LocalPlayer player = player();
        if (player == null) {
            return;
        }
        TensuraInterface.LOG.debug("menu: leaving the menu for another screen");
        // A Chronicle screen is simply closed; anything else goes through closeContainer.
        ScreenTransitions.keepCursor(() -> {
            // Closing happens before then runs, so the new screen opened by then is not replaced
            // by the close.
            if (Minecraft.getInstance().screen instanceof ChronicleScreen) {
                Minecraft.getInstance().setScreen(null);
            } else {
                player.closeContainer();
            }
            try {
                // Only RuntimeException and LinkageError are caught: a missing optional mod class
                // surfaces as a LinkageError and is logged instead of crashing the client; checked
                // or other errors still propagate.
                then.run();
            } catch (RuntimeException | LinkageError ex) {
                TensuraInterface.LOG.error("menu action failed", ex);
            }
        });
    }

    /** Whether the Curios bridge is available. */
    public static boolean curiosAvailable() {
        return Mods.curios();
    }

    /** Opens Curios's inventory — but only when Curios is installed. */
    public static void openCurios() {
        LocalPlayer player = player();
        if (player == null || !curiosAvailable()) {
            return;
        }
        CuriosCompat.open(player);
    }

    /** Whether Sophisticated Backpacks is installed and the player has a backpack. */
    public static boolean backpackAvailable() {
        LocalPlayer player = player();
        return player != null && Mods.sophisticatedBackpacks() && BackpackCompat.hasBackpack(player);
    }

    /** Opens the player's backpack through the Sophisticated Backpacks bridge. */
    public static boolean openBackpack() {
        LocalPlayer player = player();
        return player != null && Mods.sophisticatedBackpacks() && BackpackCompat.open(player);
    }

    /** Whether a full-screen world map can be opened — Tensura Chunks or FTB Chunks. */
    public static boolean mapAvailable() {
        // The mod-id string must match the one checked in openWorldMap, or the map could be
        // advertised but fall through to FTB Chunks.
        return Mods.isLoaded("tensura_chunks") || Mods.ftbChunks();
    }

    /** Closes the menu/HUD, then opens the full-screen world map: Tensura Chunks' map when
     * installed (its {@code ChunksClient.openWorldMap}, reflected so the optional mod needn't be
     * linked), else the FTB Chunks map. */
    public static void openWorldMap() {
        if (!mapAvailable()) {
            return;
        }
        leaveMenuThen(() -> {
            if (Mods.isLoaded("tensura_chunks")) {
                try {
                    // Reflection keeps the optional mod off the compile and link path; the static
                    // method is invoked with a null receiver and no arguments.
                    Class.forName("com.chad.tensurachunks.client.ChunksClient")
                            .getMethod("openWorldMap").invoke(null);
                    return;
                } catch (ReflectiveOperationException ex) {
                    // Rethrown unchecked so leaveMenuThen logs it; there is no fall back to FTB
                    // Chunks when the Tensura map fails.
                    throw new IllegalStateException("Cannot open Tensura map", ex);
                }
            }
            // Reached only when Tensura Chunks is absent, which by mapAvailable means FTB Chunks
            // is loaded.
            boolean opened = FtbChunksCompat.openMap();
            TensuraInterface.LOG.info("menu: world map requested (FTB Chunks openMap returned {})", opened);
        });
    }

    /** Closes the menu/HUD, then opens Tensura's settings screen. */
    public static void openTensuraSettings() {
        leaveMenuThen(() -> ScreenHelper.openScreen(-1));
    }

    private static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

}
