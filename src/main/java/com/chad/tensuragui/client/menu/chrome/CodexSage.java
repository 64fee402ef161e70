package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.widget.SageLine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Fills the Sage line when the menu opens: ready evolutions, awakening,
 * unclaimed rewards, newly learned or mastered skills and tracked progress.
 * It reads the already-loaded {@link CodexData} and does not own data.
 */
public final class CodexSage {
    /**
     * Skill id to mastered flag from the previous open; null until the first successful read,
     * which suppresses notices on that read.
     */
    private static @Nullable Map<ResourceLocation, Boolean> lastSkills;
    /**
     * Caps learned and mastered notices per open; the rest are dropped, not deferred.
     */
    private static int maxSkillNotices = 3;
    /** Per-id short rail text for messages that have one. */
    private static final Map<String, Component> SHORT = new HashMap<>();

    private CodexSage() {}

    /** Rail text for a message: its short form if one was registered, else the full text. */
    public static Component shortText(SageLine.Message m) {
        Component short$ = SHORT.get(m.id());
        return short$ != null ? short$ : m.text();
    }

    /** Fill the line from a freshly-built aggregate. Safe to call every open. */
    public static void onOpen(SageLine line, Player player, CodexData data, int unclaimed) {
        // Both the line and the short texts are cleared first so messages from the last open never
        // survive into this one.
        line.clear();
        SHORT.clear();

        /* Only the first ready evolution is announced. */
        for (EvolutionData.Evolution ev : data.evo.evolutions()) {
            if (ev.ready()) {
                line.post(new SageLine.Message("evo:" + ev.id(), SageLine.Priority.EVOLUTION_READY,
                        SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.evo_ready", ev.name())));
                SHORT.put("evo:" + ev.id(), Component.translatable("tensura_gui.sage.evo_ready_short", ev.name()));
                break;
            }
        }
        if (data.demonLord.available()) {
            line.post(new SageLine.Message("awaken", SageLine.Priority.AWAKENING,
                    SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.awaken")));
            SHORT.put("awaken", Component.translatable("tensura_gui.sage.awaken_short"));
        } else if (data.hero.available()) {
            line.post(new SageLine.Message("awaken_hero", SageLine.Priority.AWAKENING,
                    SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.awaken_hero")));
        }
        if (unclaimed > 0) {
            line.post(new SageLine.Message("rewards", SageLine.Priority.REWARDS,
                    SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.rewards", unclaimed)));
            SHORT.put("rewards", Component.translatable("tensura_gui.sage.rewards_short", unclaimed));
        }

        /* "Learned" and "mastered" are detected by comparing the current skill
           state with the one seen on the previous open. */
        Map<ResourceLocation, Boolean> skills = new HashMap<>();
        Map<ResourceLocation, Component> names = new HashMap<>();
        try {
            for (ManasSkillInstance ins : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                ResourceLocation id = ins.getSkillId();
                // Skills without an id or with negative mastery are left out of the snapshot, so
                // they can later read as newly learned.
                if (id == null || ins.getMastery() < 0.0d) {
                    continue;
                }
                skills.put(id, ins.isMastered(player));
                /* Prefer the skill's colored name. */
                Component name = ins.getSkill() instanceof TensuraSkill ts
                        ? ts.getColoredName() : null;
                names.put(id, name != null ? name : ins.getDisplayName());
            }
        } catch (RuntimeException ignored) {
            /* Skill data unavailable; skip skill notices this time. */
            skills = null;
        }
        if (skills != null) {
            if (lastSkills != null) { // skip the first observation, or everything reads "learned"
                int posted = 0;
                for (var entry : skills.entrySet()) {
                    if (posted >= maxSkillNotices) {
                        break;
                    }
                    Boolean was = lastSkills.get(entry.getKey());
                    Component skillName = names.get(entry.getKey());
                    if (was == null) {
                        line.post(new SageLine.Message("learned:" + entry.getKey(), SageLine.Priority.LEARNED,
                                SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.learned", skillName)));
                        posted++;
                    } else if (!was && entry.getValue()) {
                        line.post(new SageLine.Message("mastered:" + entry.getKey(), SageLine.Priority.LEARNED,
                                SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.mastered", skillName)));
                        posted++;
                    }
                }
            }
            // Replaced only after a successful read, so a skill learned during a failed read is
            // still reported later.
            lastSkills = skills;
        }

        /* Progress on the tracked evolution, with a hint for what to do next. */
        EvolutionData.Evolution tracked = data.tracked;
        if (tracked != null && !tracked.ready()) {
            Component hint = Component.empty();
            try {
                /* Next action from the evolution model's requirements. */
                var path = EvoModel.of(player).find(tracked.id());
                if (path.isPresent()) {
                    var next = EvoModel.nextAction(path.get().reqs());
                    if (next.isPresent()) {
                        hint = next.get().action();
                    }
                }
            } catch (RuntimeException | LinkageError ignored) {
                /* Fall back to the requirement list below. */
            }
            // With no model hint, the first requirement below full progress is used; if all are
            // full the hint stays empty.
            if (hint.getString().isEmpty()) {
                for (EvolutionData.Requirement r : EvolutionData.requirements(player, tracked.id())) {
                    if (r.progress() < 1.0f) {
                        hint = r.text();
                        break;
                    }
                }
            }
            line.post(new SageLine.Message("progress", SageLine.Priority.TRACKED_PROGRESS, SageLine.Prefix.NOTICE,
                    Component.translatable("tensura_gui.sage.progress",
                            tracked.name(), Fmt.percent(tracked.progress(), false), hint)));
            SHORT.put("progress", Component.translatable("tensura_gui.sage.progress_short",
                    tracked.name(), Fmt.percent(tracked.progress(), false)));
        }
    }
}
