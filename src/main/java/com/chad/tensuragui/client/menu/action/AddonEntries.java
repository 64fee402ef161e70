package com.chad.tensuragui.client.menu.action;

import com.chad.tensuragui.client.compat.elitetensura.EliteTensuraCompat;
import com.chad.tensuragui.client.compat.foxwiki.FoxWikiCompat;
import com.chad.tensuragui.client.compat.stextras.StExtrasCompat;
import com.chad.tensuragui.compat.Mods;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.network.chat.Component;

/**
 * The optional add-on actions. Each entry knows its translated label, its short glyph, how to
 * activate it, and whether its mod is installed — callers filter by {@link AddonEntry#available()}
 * so a missing add-on never shows up.
 */
public final class AddonEntries {

    /** One add-on action: its id (labels come from the {@code tensura_gui.menu.addon.<id>} key),
     * glyph, activation, and install check. */
    public record AddonEntry(String id, String glyph, Runnable action, BooleanSupplier available) {
        public Component label() {
            return Component.translatable("tensura_gui.menu.addon." + id);
        }
    }

    /**
     * Order here is the order callers receive, in both all() and available(); each action leaves
     * the menu before opening its add-on screen, so the two never stack.
     */
    private static final List<AddonEntry> ALL = List.of(
            new AddonEntry("prestige", "Pr",
                    () -> MenuActions.leaveMenuThen(StExtrasCompat::openPrestige), Mods::slimeThroneExtras),
            new AddonEntry("skill_lock", "Lk",
                    () -> MenuActions.leaveMenuThen(StExtrasCompat::openSkillLock), Mods::slimeThroneExtras),
            new AddonEntry("codex", "Cx",
                    () -> MenuActions.leaveMenuThen(EliteTensuraCompat::openCodex), Mods::eliteTensura),
            new AddonEntry("wiki", "W",
                    () -> MenuActions.leaveMenuThen(FoxWikiCompat::openWiki), Mods::foxWiki));

    private AddonEntries() {
    }

    /** Every add-on, installed or not. */
    public static List<AddonEntry> all() {
        return ALL;
    }

    /** Only the add-ons whose mod is installed (re-evaluated per call). */
    public static List<AddonEntry> available() {
        // A fresh list every call, so a mod's install check is asked again each time and callers
        // may modify the result without touching ALL.
        List<AddonEntry> result = new ArrayList<>();
        for (AddonEntry entry : ALL) {
            // Entries whose check returns false are dropped silently; an empty list means no
            // add-on is installed.
            if (entry.available().getAsBoolean()) {
                result.add(entry);
            }
        }
        return result;
    }
}
