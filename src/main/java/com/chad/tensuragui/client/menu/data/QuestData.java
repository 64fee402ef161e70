/*
 * Gates every quest call on both the tensura quests mod check and the FTB Quests adapter being
 * present; otherwise it returns Snapshot.NONE or does nothing. Opening the quest book or a single
 * quest goes through MenuActions.leaveMenuThen, so the adapter call runs only after the menu is
 * left.
 */
package com.chad.tensuragui.client.menu.data;

import com.chad.tensuragui.client.compat.ftbquests.FtbQuestsCompat;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.compat.Mods;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Facade over the FTB Quests adapter for the in-menu Quests section. */
public final class QuestData {
    public record Quest(long id, Component title, Component chapter, int progress, boolean completed,
                        boolean started, boolean canStart, boolean pinned) {}
    public record Chapter(long id, Component title, int progress, int quests) {}
    public record Snapshot(boolean available, List<Quest> pinned, List<Quest> active,
                           List<Chapter> chapters) {
        /**
         * The shared fallback has available set to false and empty lists, so callers can test
         * available before reading anything else.
         */
        public static final Snapshot NONE = new Snapshot(false, List.of(), List.of(), List.of());
    }

    private QuestData() {}

    public static boolean exists() {
        return Mods.tensuraQuests() && FtbQuestsCompat.exists();
    }

    public static Snapshot of(Player player, int limit) {
        if (!exists()) return Snapshot.NONE;
        // LinkageError is caught too, so adapter classes that fail to link at runtime also give
        // NONE.
        try { return FtbQuestsCompat.snapshot(player, limit); }
        catch (RuntimeException | LinkageError e) { return Snapshot.NONE; }
    }

    public static void openBook() {
        if (!exists()) return;
        MenuActions.leaveMenuThen(FtbQuestsCompat::openBook);
    }

    public static void openQuest(long questId) {
        if (!exists()) return;
        MenuActions.leaveMenuThen(() -> FtbQuestsCompat.openQuest(questId));
    }

    public static void togglePin(long questId) {
        // Unlike the open calls, pin toggling calls the adapter directly, without leaving the menu
        // and without catching errors.
        if (exists()) FtbQuestsCompat.togglePin(questId);
    }
}
