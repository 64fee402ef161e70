/*
 * Keeps a sorted, immutable list of SkillEntry built from the player's learned skills and answers
 * lookups, counts and searches against it. refresh() must run before the other methods see
 * anything, and again whenever the skills change. Until then all(), find(), count() and query()
 * work on an empty list. Each learned instance goes through entry(), which classifies it as skill,
 * magic or battlewill, drops hidden, blacklisted, overshadowed or failing ones, and flattens the
 * rest. With the Rebalanced compat loaded, that compat decides overshadowed resistances, creative
 * hiding and the superseded flag; otherwise the skill blacklist decides creative hiding.
 */
package com.chad.tensuragui.client.menu.data;

import com.chad.tensuragui.client.compat.rebalanced.RebalancedCompat;
import com.chad.tensuragui.client.rebirth.data.compat.SkillBlacklistCompat;
import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Client-side catalog of every learned skill, queried by kind, category and
 *  text filter. */
public final class SkillCatalog {
    /** Canonical filter tokens accepted by the menu search box. */
    public static final List<String> FILTERS = List.of(
            "active", "passive", "mastered", "unmastered", "learned", "learning",
            "temporary", "toggleable", "toggledon", "toggledoff", "locked", "superseded");

    /**
     * The player the catalog was last rebuilt for; refresh() sets it even when it is null.
     */
    private Player player;
    /**
     * refresh() replaces this list as a whole and never changes it in place, so lists already
     * returned by all() stay as they were.
     */
    private List<SkillEntry> all = List.of();

    /** Rebuilds the catalog from the player's learned skills, skipping hidden
     *  and blacklisted ones. */
    public void refresh(Player player) {
        this.player = player;
        List<SkillEntry> out = new ArrayList<>();
        // A null player leaves the catalog empty.
        if (player == null) { all = out; return; }
        var learned = new ArrayList<ManasSkillInstance>(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        Set<ResourceLocation> overshadowed = Mods.tensuraRebalanced()
                ? RebalancedCompat.hiddenResistances(player, learned) : Set.of();
        // Locked skill ids are read once per refresh. A failure reading them gives no locked
        // skills.
        List<ResourceLocation> locked = safeLocked(player);
        for (ManasSkillInstance inst : learned) {
            SkillEntry entry = entry(player, inst, overshadowed, locked);
            if (entry != null) out.add(entry);
        }
        // Sorted by the display name string; query() and all() keep this order.
        out.sort(Comparator.comparing(e -> e.instance().getDisplayName().getString()));
        all = List.copyOf(out);
    }

    public List<SkillEntry> all() { return all; }

    public Optional<SkillEntry> find(ResourceLocation id) {
        if (id == null) return Optional.empty();
        for (var e : all) if (id.equals(e.id())) return Optional.of(e);
        return Optional.empty();
    }

    /**
     * A null category counts every entry of the kind.
     */
    public int count(SkillKind kind, Enum<?> category) {
        int n = 0;
        for (var e : all) {
            if (e.kind() == kind && (category == null || e.category() == category)) n++;
        }
        return n;
    }

    /** Entries for a kind + category, narrowed by a free-text/filter query. */
    public List<SkillEntry> query(SkillKind kind, Enum<?> category, String rawQuery) {
        List<SkillEntry> out = new ArrayList<>();
        String query = rawQuery == null ? "" : rawQuery.trim().toLowerCase(Locale.ROOT);
        for (var entry : all) {
            if (entry.kind() != kind) continue;
            if (query.isEmpty()) {
                if (category == null || entry.category() == category) out.add(entry);
                continue;
            }
            if (matches(entry, query)) out.add(entry);
        }
        return out;
    }

    private boolean matches(SkillEntry entry, String query) {
        // "f:" queries must equal one of the switch cases exactly, with FILTERS naming the same
        // tokens without the prefix. An unknown token matches nothing.
        if (query.startsWith("f:")) {
            return switch (query) {
                case "f:active" -> entry.slottable();
                case "f:passive" -> !entry.slottable();
                case "f:mastered" -> entry.mastered();
                // Unmastered means learned, with mastery no longer negative, but not yet mastered.
                case "f:unmastered" -> !entry.learning() && !entry.mastered();
                case "f:learned" -> !entry.learning();
                case "f:learning" -> entry.learning();
                case "f:temporary" -> entry.temporary();
                case "f:toggleable" -> entry.canBeToggled();
                case "f:toggledon" -> entry.toggled();
                case "f:toggledoff" -> entry.canBeToggled() && !entry.toggled();
                case "f:locked" -> entry.locked();
                case "f:superseded" -> entry.superseded();
                default -> false;
            };
        }
        // element / aspect tokens match the namespace of the magic's element or aspect
        ManasSkill skill = entry.skill();
        if (skill instanceof SpiritualMagic m
                && m.getElemental() != null
                && m.getElemental().getNamespace().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        if (skill instanceof AspectualMagic m
                && m.getAspectualType() != null
                && m.getAspectualType().getNamespace().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        // Falls back to a substring test on the skill name; a skill whose name is null matches
        // every query.
        Component name = skill.getName();
        return name == null || name.getString().toLowerCase(Locale.ROOT).contains(query);
    }

    private static SkillEntry entry(Player player, ManasSkillInstance inst,
                                    Set<ResourceLocation> overshadowed, List<ResourceLocation> locked) {
        try {
            // Instances without a display name, or whose skill is not a TensuraSkill, never enter
            // the catalog.
            if (inst == null || inst.getDisplayName() == null) return null;
            if (!(inst.getSkill() instanceof TensuraSkill tsk)) return null;
            SkillKind kind;
            Enum<?> category;
            ManasSkill raw = inst.getSkill();
            // Skill and Magic take their type enum as the category. Battlewill has no category.
            // Any other TensuraSkill is dropped.
            if (raw instanceof Skill s) { kind = SkillKind.SKILL; category = s.getType(); }
            else if (raw instanceof Magic m) { kind = SkillKind.MAGIC; category = m.getType(); }
            else if (raw instanceof Battlewill) { kind = SkillKind.BATTLEWILL; category = null; }
            else return null;
            ResourceLocation id = inst.getSkillId();
            // In creative mode, skills hidden by the Rebalanced compat or disabled by the
            // blacklist are dropped.
            if (player.isCreative() && (Mods.tensuraRebalanced()
                    ? RebalancedCompat.hiddenCreativeSkill(id) : SkillBlacklistCompat.isDisabled(id))) return null;
            if (id != null && overshadowed.contains(id)) return null;
            MutableComponent name = tsk.getColoredName();
            if (name == null) name = inst.getDisplayName();
            double mastery = inst.getMastery();
            // Negative mastery marks a skill still being learned. learnPoints is mastery plus the
            // requirement: mastery -40 with a requirement of 100 gives 60 of 100. Only ResistSkill
            // has its own requirement; every other skill uses 100.
            boolean learning = mastery < 0;
            double requirement = raw instanceof ResistSkill r ? r.getLearningPointRequirement() : 100;
            int modeCount = Math.max(0, inst.getModes());
            // One cooldown is read per mode, and a negative mode count is treated as 0, which
            // gives an empty array.
            int[] cooldowns = new int[modeCount];
            for (int mode = 0; mode < modeCount; mode++) cooldowns[mode] = inst.getCoolDown(mode);
            // Only learned skills can be marked superseded, and only when the Rebalanced compat is
            // loaded.
            boolean superseded = !learning && Mods.tensuraRebalanced()
                    && RebalancedCompat.isSuperseded(player, id);
            // The slottable flag comes from canBeSlotted for mode 0 only.
            return new SkillEntry(inst, id, kind, category, name, SkillBar.icon(raw),
                    mastery, inst.getMaxMastery(), learning, learning ? mastery + requirement : 0,
                    requirement, inst.isMastered(player), inst.isToggled(), inst.canBeToggled(player),
                    inst.canInteractSkill(player), modeCount, cooldowns, inst.isTemporarySkill(),
                    inst.getRemoveTime(), superseded, tsk.canBeSlotted(inst, player, 0),
                    id != null && locked.contains(id));
        } catch (RuntimeException e) {
            // A single malformed entry must not break the whole catalog.
            return null;
        }
    }

    /**
     * Returns the player's locked skill ids, or an empty list on null or on a RuntimeException.
     */
    private static List<ResourceLocation> safeLocked(Player player) {
        try {
            var locked = TensuraStorages.getPlayerDataFrom(player).getLockedSkills();
            return locked == null ? List.of() : locked;
        } catch (RuntimeException e) { return List.of(); }
    }
}
