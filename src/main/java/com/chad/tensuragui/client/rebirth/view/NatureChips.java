package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.compat.cultivation.CultivationCompat;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.AwakeningText;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.UndeadRaceInfo;
import com.chad.tensuragui.client.rebirth.data.compat.RebalancedRaceCompat;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.Tone;
import com.chad.tensuragui.compat.Mods;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The nature chips of a race: nature, flight, sunlight, air/food, holy damage,
 * magicule scaling, awakening reach and spirit root.
 *
 * <p>Every chip explains itself: its tooltip spells the rule out in plain words.
 *
 * <p>The magicule chip speaks the mechanic (restricted slot count, or doubled
 * magicules/aura), never a summed total.
 */
public final class NatureChips {

    private NatureChips() { }

    /**
     * One chip. {@code mark} non-null draws the tiny alignment symbol ahead of
     * the label; {@code tooltip} is the plain-words explanation shown on hover.
     */
    public record Chip(Component label, int color, @Nullable AlignmentInfo mark,
                       Component tooltip) {}

    public static List<Chip> of(final RaceFacts r) {
        List<Chip> out = new ArrayList<>(7);
        if (r == null) return out;
        // A null alignment falls back to MORTAL, so every later check can read fields on a without
        // a null test.
        AlignmentInfo a = r.alignment() == null ? AlignmentInfo.MORTAL : r.alignment();

        // Nature — with the alignment symbol when the nature has one.
        out.add(new Chip(RebirthText.tr("nature." + a.id), Tone.NEUTRAL.color,
                a.hasMark() ? a : null,
                alignmentTip(r, a)));

        // Direct flight: locked, unlocked at an evolution stage, or unlocked at a threshold.
        double directFlightMinimum = RebalancedRaceCompat.directFlightMinimum(r.id());
        int directFlightUnlockStage = RebalancedRaceCompat.directFlightUnlockStage(r.id());
        // A negative stage means flight can never be unlocked by evolution; it takes priority over
        // any threshold.
        if (directFlightUnlockStage < 0) {
            out.add(new Chip(RebirthText.tr("flight.evolution.locked"), Tone.NEUTRAL.color, null,
                    RebirthText.tr("flight.evolution.locked.tip")));
        } else if (directFlightUnlockStage > 0) {
            // Ready when the race's own form stage has reached the unlock stage, e.g. form 3
            // against unlock 2 turns the chip good.
            boolean ready = RebalancedRaceCompat.directFlightFormStage(r.id())
                    >= directFlightUnlockStage;
            out.add(new Chip(RebirthText.tr(ready ? "flight.evolution.available"
                            : "flight.evolution.unlock", directFlightUnlockStage),
                    ready ? Tone.GOOD.color : Tone.NEUTRAL.color, null,
                    RebirthText.tr("flight.evolution.unlock.tip", directFlightUnlockStage)));
        } else if (directFlightMinimum > 0.0D) {
            // Locale.ROOT keeps the grouping stable across client languages, e.g. 12500.4 renders
            // "12,500".
            String value = String.format(Locale.ROOT, "%,.0f", directFlightMinimum);
            out.add(new Chip(RebirthText.tr("flight.unlock", value), Tone.NEUTRAL.color,
                    null, RebirthText.tr("flight.unlock.tip", value)));
        }

        // Sunlight vulnerability; the tooltip tells whether the burn is early or later.
        if (UndeadRaceInfo.sunlightVulnerable(r.id())) {
            out.add(new Chip(RebirthText.tr("undead.sun.chip"), Tone.BAD.color, null,
                    RebirthText.tr(UndeadRaceInfo.extraSunBurn(r.id())
                            ? "undead.sun.tip.early" : "undead.sun.tip.later")));
        }

        // Air / food, then holy damage.
        out.add(airFood(r, a));
        if (a.holyHurts) {
            out.add(new Chip(RebirthText.tr("nature.holyhurt"), Tone.BAD.color, null,
                    RebirthText.tr("jargon.holyhurt")));
        }

        // Magicule — the mechanic, not a number.
        if (r.restricted()) {
            // Restricted races get 3 slots when their nature doubles magicules and 6 otherwise;
            // the same count feeds label and tooltip.
            int slots = a.magiculeX2 ? 3 : 6;
            out.add(new Chip(RebirthText.tr("nature.restricted", slots), Tone.NEUTRAL.color, null,
                    RebirthText.tr(a.magiculeX2 ? "jargon.restricted"
                            : "jargon.restricted.mortal", slots)));
        } else {
            // Unrestricted races always get exactly one doubling chip: magicules when magiculeX2,
            // aura otherwise.
            out.add(a.magiculeX2
                    ? new Chip(RebirthText.tr("nature.magx2"), Tone.GOOD.color, null,
                    RebirthText.tr("jargon.magx2"))
                    : new Chip(RebirthText.tr("nature.aurax2"), Tone.GOOD.color, null,
                    RebirthText.tr("jargon.aurax2")));
        }

        // Awakening reach — demon lord and hero.
        AwakeningText.Chip dl = AwakeningText.demonLord(r);
        out.add(new Chip(dl.label(), color(dl), null, dl.tooltip()));
        AwakeningText.Chip hero = AwakeningText.hero(r);
        out.add(new Chip(hero.label(), color(hero), null, hero.tooltip()));

        // Spirit root, for mortal cultivation races when that mod is present.
        if ("mortal_cultivation".equals(r.modId()) && Mods.mortalCultivation()) {
            Component root = CultivationCompat.spiritRoot();
            if (root != null) out.add(new Chip(root, Tone.NEUTRAL.color, null,
                    RebirthText.tr("nature.root", root)));
        }
        return out;
    }

    private static Component alignmentTip(RaceFacts r, AlignmentInfo a) {
        // Only a mortal race lacking air or food gets a special tip; needsAir true here means food
        // is the missing need, and neither means both are missing.
        if (a == AlignmentInfo.MORTAL && (!r.needsAir() || !r.needsFood())) {
            return RebirthText.tr(r.needsAir() ? "jargon.mortal.nofood"
                    : r.needsFood() ? "jargon.mortal.noair" : "jargon.mortal.spirit");
        }
        return RebirthText.tr("jargon." + a.id);
    }

    private static Chip airFood(RaceFacts r, AlignmentInfo a) {
        boolean air = r.needsAir(), food = r.needsFood();
        if (air && food) return new Chip(RebirthText.tr("nature.air"), Tone.NEUTRAL.color,
                null, RebirthText.tr("jargon.air"));
        // When neither is needed, the tip depends on whether the nature itself normally needs air
        // or food.
        if (!air && !food) return new Chip(RebirthText.tr("nature.noair"), Tone.GOOD.color,
                null, RebirthText.tr(a.needsAir || a.needsFood
                        ? "jargon.noair.spirit" : "jargon.noair"));
        // Exactly one of air or food is needed here, shown in the softer good tone.
        return air
                ? new Chip(RebirthText.tr("nature.air.nofood"), Tone.GOOD.soft(), null,
                RebirthText.tr("jargon.air.nofood"))
                : new Chip(RebirthText.tr("nature.air.noair"), Tone.GOOD.soft(), null,
                RebirthText.tr("jargon.air.noair"));
    }

    /** Awakening reach to chip colour: birth good, later soft-good, none neutral or off. */
    private static int color(final AwakeningText.Chip c) {
        return switch (c.reach()) {
            case BIRTH -> Tone.GOOD.color;
            case LATER -> Tone.GOOD.soft();
            // With no reach, a chip still reachable by another route stays neutral instead of off.
            case NONE -> c.byRoute() ? Tone.NEUTRAL.color : Tone.OFF.color;
        };
    }

    /** Chip width: label + inset + optional mark gap. */
    public static int width(final Chip c) {
        // 10 is the 5px inset on each side; the mark adds 9 so the label can start at x + 14
        // instead of x + 5.
        return RebirthDraw.ink(c.label()) + 10 + (c.mark() != null ? 9 : 0);
    }

    /**
     * Draw one chip (12px tall). Returns the chip width so the caller can lay
     * out the next.
     */
    public static int draw(GuiGraphics g, @Nullable Overlays overlays,
                           final Chip c, int x, int y, boolean hover) {
        int w = width(c);
        // A chip under an open modal is not drawn.
        if (overlays != null && overlays.hides(x, y, w, 12)) return w;
        Draw.sprite(g, SpriteFamilies.chip(hover, false), x, y, w, 12);
        int labelX = x + 5;
        if (c.mark() != null) {
            RebirthDraw.alignMark(g, c.mark(), x + 4, y + 2.5f);
            labelX = x + 14;
        }
        RebirthDraw.text(g, null, c.label(), labelX, y + 2, c.color(), true);
        return w;
    }

    /**
     * Emit a chip's display commands, with its tooltip as a hot region.
     * Returns the chip width.
     */
    public static int build(DisplayList dl, final Chip c, float x, float y) {
        int w = width(c);
        dl.sprite(Sprites.Menu.CHIP_NORMAL, x, y, w, 12, -1);
        float labelX = x + 5;
        if (c.mark() != null) {
            dl.alignMark(x + 4, y + 2.5f, c.mark());
            labelX = x + 14;
        }
        dl.text(labelX, y + 2, c.label(), c.color(), true);
        // The hot region covers the whole chip, so hovering anywhere on it shows the tooltip.
        dl.hot(x, y, w, 12, 1, c.tooltip(), null, null);
        return w;
    }
}
