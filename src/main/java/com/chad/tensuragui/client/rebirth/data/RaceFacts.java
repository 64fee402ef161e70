package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.art.RebirthFamily;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The facts about one race that the menu's race and detail views draw from.
 *
 * @param family the race's reincarnation family (see {@code RebirthFamily}).
 */
public record RaceFacts(
        String id,
        ResourceLocation rl,
        ManasRace race,
        // Index of this race in the pool (RebirthCatalog.pool()).
        int poolIndex,
        boolean locked,
        String name,
        Component displayName,
        /** Race tag; null when none. */
        @Nullable Component tag,
        String modId,
        Component modName,
        DifficultyInfo difficulty,
        AlignmentInfo alignment,
        /** The race's base-stats projection ({@link RaceStats}). */
        RaceStats stats,
        Range aura,
        Range magicule,
        Range epBirth,
        boolean ascension,
        boolean insect,
        RebirthFamily family,
        List<SkillRef> intrinsic,
        List<SkillRef> learnable,
        /* The dice this race is born rolling, if it is born rolled. */
        @Nullable RollGroup birthRoll,
        Component appraisal,
        /** Race epithet; null when none. */
        @Nullable Component epithet,
        /* Whether the race is pure spirit: it does not need air. */
        boolean spiritual,
        /* Born of spirit: it does not need food. */
        boolean spiritBorn,
        AwakeningRef awakening,
        /* A spread instead of a single reading; null when a single reading applies.
         * See {@link RaceStats.Spread}. */
        @Nullable RaceStats.Spread spread) {
    private static final String RESTRICTED = "mysticism:restricted";

    /**
     * A missing alignment is read as mortal, and a spiritual race never needs air.
     */
    public boolean needsAir() {
        AlignmentInfo align = alignment == null ? AlignmentInfo.MORTAL : alignment;
        return align.needsAir && !spiritual;
    }

    /**
     * A missing alignment is read as mortal, and a spirit-born race never needs food.
     */
    public boolean needsFood() {
        AlignmentInfo align = alignment == null ? AlignmentInfo.MORTAL : alignment;
        return align.needsFood && !spiritBorn;
    }

    /**
     * True when any intrinsic skill has the restricted id; skills without an id are skipped.
     */
    public boolean restricted() {
        for (SkillRef skill : intrinsic) {
            if (skill.id() != null && RESTRICTED.equals(skill.id().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a spread the text is the lowest-to-highest span, otherwise the single reading.
     */
    public String statText(StatKey key) {
        return spread == null
                ? RaceStats.format(key, stats.value(key))
                : RaceStats.range(spread.lo().value(key), spread.hi().value(key), v -> RaceStats.format(key, v));
    }

    public String spiritHpText() {
        return spread == null
                ? RaceStats.spiritHp(stats.spiritHp())
                : RaceStats.range(spread.lo().spiritHp(), spread.hi().spiritHp(), RaceStats::spiritHp);
    }

    /**
     * A single unknown swim value counts as no swim; with a spread, either bound away from zero is
     * enough.
     */
    public boolean hasSwim() {
        return spread == null
                ? stats.swimPct() != 0 && !Double.isNaN(stats.swimPct())
                : spread.lo().swimPct() != 0 || spread.hi().swimPct() != 0;
    }

    public String swimText() {
        return spread == null
                ? RaceStats.signedPct(stats.swimPct())
                : RaceStats.range(spread.lo().swimPct(), spread.hi().swimPct(), RaceStats::signedPct);
    }

    public String kbText() {
        return spread == null
                ? RaceStats.pct(stats.kbPct())
                : RaceStats.range(spread.lo().kbPct(), spread.hi().kbPct(), RaceStats::pct);
    }

    /** Body attributes; each one's value is a range when {@code spread} is present. */
    public List<RaceStats.Extra> bodyExtras() {
        if (spread == null) {
            return stats.extras() == null ? List.of() : stats.extras();
        }
        // Both bounds come from Spread.of, which builds them in the same label order, so index i
        // names the same attribute on each side; any surplus on the longer side is dropped.
        List<RaceStats.Extra> lo = spread.lo().extras(), hi = spread.hi().extras();
        List<RaceStats.Extra> out = new ArrayList<>(lo.size());
        for (int i = 0; i < lo.size() && i < hi.size(); i++) {
            RaceStats.Extra a = lo.get(i);
            out.add(new RaceStats.Extra(
                    a.label(), RaceStats.range(a.raw(), hi.get(i).raw(), v -> RaceStats.Extra.format(v, a.pct())), a.raw(), a.pct()));
        }
        return out;
    }
}
