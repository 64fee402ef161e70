package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.compat.ftbquests.FtbQuestsRewards;
import com.chad.tensuragui.client.compat.stextras.PrestigeCompat;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * The Codex's tab badges. Skills shows the count of skills learned since the abilities page was last
 * shown; Evolution is marked when an evolution is available; Quests shows the unclaimed-reward count;
 * Prestige is marked when prestige is ready.
 *
 * <h2>State</h2>
 * {@link #seen} holds the learned skill ids at the last abilities view. The first observation only
 * seeds this set (a count from a null baseline would badge every existing skill);
 * {@link #abilitiesShown(Player)} re-seeds it.
 */
public final class CodexBadges {

    /**
     * Static, so the baseline is shared by every CodexBadges instance and survives the menu being
     * rebuilt; null until the first update or abilities view.
     */
    @Nullable
    private static Set<ResourceLocation> seen;
    /**
     * When set, this replaces the learned-versus-seen comparison entirely and the seen baseline is
     * neither read nor seeded.
     */
    @Nullable
    private static IntSupplier abilitiesSource;

    /**
     * Indexed by MenuTab ordinal, so every tab has a slot; tabs never updated stay NONE.
     */
    private final CodexTabButton.BadgeState[] state = new CodexTabButton.BadgeState[MenuTab.values().length];
    private int unclaimed;

    public CodexBadges() {
        Arrays.fill(state, CodexTabButton.BadgeState.NONE);
    }

    /** Replaces the new-skill count source, or restores the real one with {@code null}. */
    public static void setAbilitiesSource(@Nullable IntSupplier source) {
        abilitiesSource = source;
    }

    /** The abilities page shows the current set, so what's shown is no longer new. */
    public static void abilitiesShown(Player player) {
        seen = learned(player);
    }

    public CodexTabButton.BadgeState get(MenuTab tab) {
        return state[tab.ordinal()];
    }

    public int unclaimed() {
        return unclaimed;
    }

    public void update(Player player, CodexData data) {
        // Updates write only their own tab slots, so the order of these three calls does not
        // matter.
        updateSkills(player);
        updateEvolution(data);
        updateQuests(player);
    }

    /** Whether the Evolution tab currently carries its badge. */
    public boolean evoReady() {
        return state[MenuTab.EVOLUTION.ordinal()].kind() == CodexTabButton.BadgeKind.EVO;
    }

    private void updateSkills(Player player) {
        int count;
        if (abilitiesSource != null) {
            // An overriding source supplies the count directly.
            count = abilitiesSource.getAsInt();
        } else {
            Set<ResourceLocation> learned = learned(player);
            if (seen == null) {
                // The same set is reused as the baseline, so this first pass always counts zero.
                seen = learned; // first sighting is the baseline, never a badge
            }
            count = 0;
            for (ResourceLocation id : learned) {
                // Only additions count; skills lost since the baseline neither add to nor subtract
                // from the badge.
                if (!seen.contains(id)) {
                    count++;
                }
            }
        }
        state[MenuTab.SKILLS.ordinal()] = count > 0
                ? new CodexTabButton.BadgeState(CodexTabButton.BadgeKind.COUNT, count)
                : CodexTabButton.BadgeState.NONE;
    }

    private void updateEvolution(CodexData data) {
        // Any one of the Demon Lord, Hero or listed evolutions being ready is enough for the
        // badge.
        boolean ready = data.demonLord.available() || data.hero.available();
        for (EvolutionData.Evolution evolution : data.evo.evolutions()) {
            ready |= evolution.ready();
        }
        // EVO-coloured dot (no number).
        state[MenuTab.EVOLUTION.ordinal()] = ready
                ? new CodexTabButton.BadgeState(CodexTabButton.BadgeKind.EVO, 0)
                : CodexTabButton.BadgeState.NONE;
    }

    private void updateQuests(Player player) {
        // Count of claimable-but-untaken rewards; zero when the quests mod is absent or the read fails.
        unclaimed = 0;
        if (Mods.tensuraQuests()) {
            try {
                // The read is guarded by the tensuraQuests check but calls the FTB Quests bridge;
                // a failure resets to zero so a stale count is never shown.
                unclaimed = FtbQuestsRewards.unclaimed(player);
            } catch (RuntimeException | LinkageError ex) {
                unclaimed = 0;
            }
        }
        state[MenuTab.QUESTS.ordinal()] = unclaimed > 0
                ? new CodexTabButton.BadgeState(CodexTabButton.BadgeKind.CLAIM, unclaimed)
                : CodexTabButton.BadgeState.NONE;

        // Prestige badge: shown when prestige is ready.
        boolean systemPending = false;
        // Checking the tab's availability first avoids touching the prestige bridge when its mod
        // is absent.
        if (MenuTab.PRESTIGE.available()) {
            try {
                systemPending = PrestigeCompat.ready(player);
            } catch (RuntimeException | LinkageError ex) {
                systemPending = false;
            }
        }
        state[MenuTab.PRESTIGE.ordinal()] = systemPending
                ? new CodexTabButton.BadgeState(CodexTabButton.BadgeKind.EVO, 0)
                : CodexTabButton.BadgeState.NONE;
    }

    private static Set<ResourceLocation> learned(Player player) {
        Set<ResourceLocation> ids = new HashSet<>();
        try {
            Collection<? extends ManasSkillInstance> skills = SkillAPI.getSkillsFrom(player).getLearnedSkills();
            for (ManasSkillInstance instance : skills) {
                // Null ids are skipped so the set never holds null.
                if (instance.getSkillId() != null) {
                    ids.add(instance.getSkillId());
                }
            }
        } catch (RuntimeException ignored) {
            // Skills unavailable — no new-skill badge.
        }
        return ids;
    }
}
