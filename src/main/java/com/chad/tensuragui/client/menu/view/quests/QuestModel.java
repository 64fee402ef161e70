package com.chad.tensuragui.client.menu.view.quests;

import com.chad.tensuragui.client.compat.ftbquests.FtbQuestsCompat;
import com.chad.tensuragui.client.compat.ftbquests.QuestTabCompat;
import com.chad.tensuragui.client.menu.data.QuestData;
import com.chad.tensuragui.compat.Mods;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side quest model shared by the screens that show quests. It flattens the quest book into
 * plain data those screens paint, and bundles the handful of actions they need.
 *
 * <p>Every call is guarded by {@link #available()}, so the quest compat classes are only reached when
 * the quest mod is present.
 */
public final class QuestModel {

    /** A single objective row: its label, its progress out of its target, and whether it is done. */
    public record TaskLine(Component title, long progress, long max, boolean done) {}

    /** One quest card: its title, objectives, and reward lines. */
    public record Card(long id, Component title, Component chapter, Object icon, int percent,
            boolean pinned, boolean completed, List<TaskLine> tasks,
            List<Object> rewardIcons, List<Component> rewardTexts, boolean claimable) {}

    /**
     * One chapter's progress in the quest book. {@code quests} counts the quests in the chapter and
     * {@code completed} how many of them are done; {@code next} names the next quest.
     */
    public record ChapterRow(long id, Component title, Object icon, int percent, boolean done,
            boolean locked, boolean unclaimed, int quests, int completed, int toClaim, Component next) {}

    /** A snapshot of the quest state; {@code available} is false for {@link #NONE}. */
    public record Model(boolean available, List<ChapterRow> chapters, List<Card> cards,
            int unclaimedTotal, boolean autoPin, boolean autoPinWholeBook) {
        /**
         * Empty lists and zero counts, so screens can paint the unavailable state without null
         * checks.
         */
        public static final Model NONE = new Model(false, List.of(), List.of(), 0, false, false);
    }

    private QuestModel() {}

    /** Whether the quest mod is loaded and quest data exists — every call below guards on this. */
    public static boolean available() {
        return Mods.tensuraQuests() && QuestData.exists();
    }

    /** Builds a quest {@link Model}; {@link Model#NONE} when quests are unavailable or loading fails. */
    public static Model load(Player player) {
        // Checked before touching QuestTabCompat, so its class is never loaded when the quest mod
        // is absent.
        if (!available()) {
            return Model.NONE;
        }
        // LinkageError is caught as well, so a quest mod whose classes do not match still yields
        // NONE instead of crashing the screen.
        try {
            return QuestTabCompat.model(player);
        } catch (RuntimeException | LinkageError e) {
            return Model.NONE;
        }
    }

    /** Draws a quest icon at {@code (x, y)} sized {@code px}; does nothing for a null icon. */
    public static void drawIcon(GuiGraphics graphics, Object icon, int x, int y, int px) {
        if (icon == null || !available()) {
            return;
        }
        QuestTabCompat.drawIcon(graphics, icon, x, y, px);
    }

    /** Pins or unpins a quest by its id. */
    public static void togglePin(long questId) {
        if (available()) {
            QuestTabCompat.togglePin(questId);
        }
    }

    /** Stops tracking the current quest. */
    public static void stopTracking() {
        if (available()) {
            FtbQuestsCompat.stopTracking();
        }
    }

    /** Whether the quest has a reward that can be claimed. */
    public static boolean canClaim(long questId) {
        // Short-circuits, so FtbQuestsCompat is only reached when available() is true.
        return available() && FtbQuestsCompat.canClaim(questId);
    }

    /** Claims a quest's reward. */
    public static void claim(long questId) {
        if (available()) {
            FtbQuestsCompat.claim(questId);
        }
    }

    /** Claims every unclaimed reward. Returns how many quests were claimed. */
    public static int claimAll() {
        // Reports zero claimed when quests are unavailable.
        return available() ? FtbQuestsCompat.claimAll() : 0;
    }
}
