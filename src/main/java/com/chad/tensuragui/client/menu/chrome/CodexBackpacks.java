package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.compat.backpacks.BackpackInfo;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.compat.Mods;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Client state for the Codex's backpack button, backed by the Sophisticated Backpacks bridge.
 *
 * <h2>Cycling</h2>
 * <ul>
 *   <li><b>Click</b> — open the backpack currently selected.</li>
 *   <li><b>Shift + click</b> — cycle to the next backpack (wrapping) when more than one is worn;
 *     nothing opens.</li>
 *   <li><b>Tooltip</b> — that backpack's name, slots, and where it's worn.</li>
 * </ul>
 *
 * {@link #packs} is a snapshot, replaced on each {@link #refresh(Player)}.
 */
public final class CodexBackpacks {

    private static List<BackpackInfo.Pack> packs = List.of();
    private static int index;

    private CodexBackpacks() {
    }

    /** Re-scans the player's backpacks; empty when the mod is missing or the scan fails. */
    public static void refresh(Player player) {
        // Clearing here keeps stale packs from a previous scan out of the button when the mod is
        // absent.
        if (!Mods.sophisticatedBackpacks()) {
            packs = List.of();
            return;
        }
        try {
            // Each refresh swaps the whole list; index is kept, so selected() may now point at a
            // different pack, but floorMod keeps it in range.
            packs = BackpackInfo.all(player);
        } catch (RuntimeException | LinkageError ex) {
            packs = List.of();
        }
    }

    /** {@code true} when the player has at least one backpack. */
    public static boolean any() {
        return !packs.isEmpty();
    }

    /** The backpack currently selected ({@code null} when there is none). */
    @Nullable
    public static BackpackInfo.Pack selected() {
        // floorMod wraps a stale index into the new size, e.g. index 5 with 3 packs selects pack
        // 2.
        return packs.isEmpty() ? null : packs.get(Math.floorMod(index, packs.size()));
    }

    /**
     * The button's action. With {@code cycle} (shift held) and several backpacks, steps to the
     * next one; otherwise opens the selected backpack.
     */
    public static void action(boolean cycle) {
        if (packs.isEmpty()) {
            return;
        }
        // With one pack, shift-click falls through and opens it, since there is nothing to cycle
        // to.
        if (cycle && packs.size() > 1) {
            // Wraps back to 0 after the last pack, e.g. 2 becomes 0 with 3 packs.
            index = Math.floorMod(index + 1, packs.size());
            return; // step only; a second shift-click steps again
        }
        BackpackInfo.Pack pack = selected();
        if (pack != null) {
            BackpackInfo.open(pack);
        }
    }

    /** Tooltip: the selected backpack's name, slots, and where it's worn (+ the cycle position when
     * several are worn). */
    public static List<Component> tooltip() {
        BackpackInfo.Pack pack = selected();
        if (pack == null) {
            return List.of(
                    Component.translatable("tensura_gui.menu.button.backpack"),
                    Component.translatable("tensura_gui.backpack.none").withColor(Palette.muted()));
        }
        List<Component> lines = new ArrayList<>();
        lines.add(pack.name());
        lines.add(Component.translatable("tensura_gui.codex.backpack.info",
                pack.slots(),
                Component.translatable("tensura_gui.codex.backpack.worn." + wornKey(pack.handler()))));
        if (packs.size() > 1) {
            lines.add(Component.translatable("tensura_gui.backpack.cycle",
                    Math.floorMod(index, packs.size()) + 1, packs.size()).withColor(Palette.muted()));
        }
        return lines;
    }

    /** Where a pack is worn, as the suffix of the {@code tensura_gui.codex.backpack.worn.*} keys. */
    private static String wornKey(String handler) {
        // Any handler not listed, including unknown future ones, maps to the bag suffix so a
        // translation key always exists.
        return switch (handler) {
            case "armor" -> "back";
            case "offhand" -> "hand";
            case "curios" -> "curio";
            default -> "bag";
        };
    }
}
