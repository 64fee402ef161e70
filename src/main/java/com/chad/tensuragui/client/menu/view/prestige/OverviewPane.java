/*
 * Draws the Overview page of the prestige tab in a classic or a styled layout, and answers tooltip
 * queries for it. prepare turns a snapshot and a layout into fitted text lines and tooltip lists,
 * and caches them until either object changes. render calls prepare, empties the hit list, draws
 * the rows and records a rectangle and tooltip for each region it draws. tooltip then searches
 * those regions, so its answer reflects the most recent render. The styled fields are derived from
 * the classic boost, locks, race and soul-grade lines, so prepare must compute those lines first.
 */
package com.chad.tensuragui.client.menu.view.prestige;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.compat.stextras.SkillLockCompat;
import com.chad.tensuragui.client.invui.StyleContentArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.menu.layout.PrestigeTabLayout;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The <em>Overview</em> page of the prestige tab: requirement rows with status glyphs and progress
 * strips, a Soul Grade line with its levelling bar, and boost, lock and race info lines. The styled
 * layout draws the same content as a Soul Grade card plus requirement and information cards.
 */
public final class OverviewPane {

    /**
     * A screen rectangle and the tooltip lines shown while the mouse is inside it.
     */
    private record Hit(Rect r, List<Component> tooltip) {
    }

    /**
     * Filled in drawing order on each render; tooltip returns the first entry that contains the
     * mouse, so earlier regions win where rectangles overlap.
     */
    private final List<Hit> hits = new ArrayList<>();

    /* Rebuilt only when the snapshot or layout changes. */
    @Nullable
    private PrestigeModel.Snapshot builtFor;

    /**
     * Compared by reference, like builtFor, to decide whether the fitted text must be rebuilt.
     */
    @Nullable
    private PrestigeTabLayout builtLayout;
    /**
     * Parallel to the snapshot's requirement list and resized to match it in prepare.
     */
    private FitText.Line[] reqLabels = new FitText.Line[0];
    private FitText.Line[] reqValues = new FitText.Line[0];
    private FitText.Line soulGrade = FitText.Line.EMPTY;
    private FitText.Line next = FitText.Line.EMPTY;
    private FitText.Line boost = FitText.Line.EMPTY;
    private FitText.Line locks = FitText.Line.EMPTY;
    private FitText.Line race = FitText.Line.EMPTY;
    /**
     * An empty list means the classic layout records no hover zone for that info line.
     */
    private List<Component> boostTip = List.of(), locksTip = List.of(), raceTip = List.of();
    private FitText.Line styleGrade = FitText.Line.EMPTY;
    private FitText.Line styleNext = FitText.Line.EMPTY;
    /**
     * Holds the boost, locks and race lines in that order, refitted to the styled information
     * cards.
     */
    private final FitText.Line[] styleInformation = new FitText.Line[]{
            FitText.Line.EMPTY, FitText.Line.EMPTY, FitText.Line.EMPTY
    };
    /**
     * Parallel to styleInformation; cleared and refilled on every prepareStyle.
     */
    private final List<List<Component>> styleInformationTips = new ArrayList<>();
    private List<Component> styleSoulTip = List.of();
    /**
     * Soul grade points shortened through Fmt.shortNum for the styled card.
     */
    private String stylePoints = "";

    /**
     * Builds every fitted line and tooltip from the snapshot, using widths from the layout.
     */
    private void prepare(PrestigeTabLayout l, PrestigeModel.Snapshot s) {
        // Reference checks only: a new snapshot object with equal contents still triggers a
        // rebuild, while reusing the same pair skips all fitting work.
        if (s == builtFor && l == builtLayout) return;
        builtFor = s;
        builtLayout = l;
        // Compact layouts pick the short soul-grade value key and, in render, smaller glyph radii.
        boolean compact = !l.f.regular();
        int labelX = l.reqLabelX;
        int valueRight = l.reqValueRight;
        // Left edge of the info block, 6 px left of the icon centre; render uses the same value as
        // x0, so the widths fitted here match where the text is drawn.
        int lockCrest = l.reqIconCx - 6;
        List<PrestigeModel.Requirement> reqs = s.requirements();
        reqLabels = new FitText.Line[reqs.size()];
        reqValues = new FitText.Line[reqs.size()];
        for (int i = 0; i < reqs.size(); i++) {
            PrestigeModel.Requirement req = reqs.get(i);
            MutableComponent label = Component.translatable(
                    "tensura_gui.prestige.req." + req.condition().name().toLowerCase(Locale.ROOT));
            // The value width is the card width minus 10 in the styled layout, the whole span when
            // values stack under labels, and otherwise the span minus 48 px kept for the label.
            // For example, labelX 20 and valueRight 200 give 132.
            reqValues[i] = FitText.fit(req.value(), l.styled() ? l.requirement(i).w() - 10
                    : valueRight - labelX - (l.stackedRequirementValues ? 0 : 48));
            // Labels take the room the value leaves; anything beyond is ellipsized.
            reqLabels[i] = FitText.fit(label, l.styled()
                    ? l.requirement(i).w() - 27 : l.stackedRequirementValues ? valueRight - labelX
                    : Math.max(20, valueRight - reqValues[i].width() - 8 - labelX));
        }
        // Soul Grade line: level and points, with the next-level target beside it.
        MutableComponent grade = Component.translatable("tensura_gui.prestige.soul_grade")
                .withColor(Palette.muted() & 0xffffff).append("  ");
        // While the soul level is still syncing, only the raw grade points are shown, under the
        // syncing key.
        if (s.levelKnown()) {
            grade.append(s.soulLevelName() == null ? Component.empty() : s.soulLevelName().copy())
                    .append(Component.translatable(
                                    compact ? "tensura_gui.prestige.soul_grade.value_short" : "tensura_gui.prestige.soul_grade.value",
                                    s.soulLevel(), s.soulGrade())
                            .withColor(0xEFE6CF));
        } else grade.append(Component.translatable("tensura_gui.prestige.soul_grade.syncing", s.soulGrade())
                .withColor(0xEFE6CF));
        // Picks one of three texts: unknown while syncing, the top-level text when nextLevelAt is
        // negative, or the next level number with its point target.
        MutableComponent nextLine = !s.levelKnown() ? Component.translatable("tensura_gui.prestige.soul_grade.next_unknown") : s.nextLevelAt() < 0
                ? Component.translatable("tensura_gui.prestige.soul_grade.top")
                : Component.translatable("tensura_gui.prestige.soul_grade.next", s.soulLevel() + 1, s.nextLevelAt());
        // The next-level target takes at most half the width; the grade line keeps the rest.
        int total = valueRight - lockCrest;
        // For example, a total of 180 caps the next-level text at 90 px; if it fits in 70 px, the
        // grade line gets 180 - 70 - 8 = 102 px.
        next = FitText.fit(nextLine, total / 2);
        soulGrade = FitText.fit(grade, total - next.width() - 8);

        // All three info lines share the full width of the info block.
        int infoRight = total;
        if (s.reBoostCategories().isEmpty()) {
            boost = FitText.fit(Component.translatable("tensura_gui.prestige.boost.off"), infoRight);
            // The "boost off" text only gets a tooltip when it had to be shortened to fit.
            boostTip = boost.cut() ? FitText.wrap(boost.full(), 240) : List.of();
        } else {
            // Scales both boost values by 100 and rounds them to whole numbers; 0.125 becomes 13.
            long total100 = Math.round(s.reBoost() * 100.0), per100 = Math.round(s.reBoostPer() * 100.0);
            Component cats = join(s.reBoostCategories());
            // The long and short wordings go to FitText.first with the same width; both carry the
            // scaled total and per-category values.
            boost = FitText.first(infoRight,
                    Component.translatable("tensura_gui.prestige.boost", total100, cats, per100),
                    Component.translatable("tensura_gui.prestige.boost.short", total100, per100));
            // When boost categories exist, the boost tooltip is built whether or not the line was
            // shortened.
            boostTip = FitText.wrap(Component.translatable("tensura_gui.prestige.boost.tip", total100, cats, per100), 240);
        }
        // Lock budget line; over the limit it names the soul level instead of offering a short form.
        int lockCount = s.locks().locked().size();
        // While the level is syncing, only the lock count is shown, because the limit and
        // kept-mastery values depend on the soul level.
        if (!s.levelKnown()) locks = FitText.fit(Component.translatable("tensura_gui.prestige.locks_line.syncing",
                lockCount), infoRight);
        else {
            // Kept mastery is computed for the current soul level twice, without and with the
            // boosted flag, and both values are passed to the line.
            int kept = SkillLockCompat.masteryKept(s.soulLevel(), false);
            int keptBoosted = SkillLockCompat.masteryKept(s.soulLevel(), true);
            // Over the limit, a single fitted wording that includes the soul level is used; within
            // the limit, a long and a short wording are offered.
            locks = lockCount > s.maxLocks()
                    ? FitText.fit(Component.translatable("tensura_gui.prestige.locks_line.over", lockCount,
                            s.soulLevel(), s.maxLocks(), kept, keptBoosted), infoRight)
                    : FitText.first(infoRight,
                            Component.translatable("tensura_gui.prestige.locks_line", lockCount, s.maxLocks(), kept, keptBoosted),
                            Component.translatable("tensura_gui.prestige.locks_line.short",
                                    lockCount, s.maxLocks(), kept, keptBoosted));
        }
        // The lock tooltip holds only the full text, and only when the line was shortened.
        locksTip = locks.cut() ? FitText.wrap(locks.full(), 240) : List.of();

        // Race quest line; a reward of -1 means the server decides the reward.
        PrestigeModel.RaceBlock rb = s.race();
        // The quest count is the denominator of the done/total figures in every race wording.
        int nz = rb.quests().size();
        // A race with no id, or without a quest pack, counts as having no race quest.
        if (rb.id() == null || !rb.hasPack()) {
            // No race quest available.
            race = FitText.first(infoRight, Component.translatable("tensura_gui.prestige.race_line.none"),
                    Component.translatable("tensura_gui.prestige.race_line.none_short"));
            // The tooltip lists the races that are available.
            raceTip = s.races().isEmpty() ? List.of() : FitText.wrap(
                    Component.translatable("tensura_gui.prestige.race_line.none_tip", raceNames(s.races())), 240);
        } else if (rb.completed()) {
            // A completed race shows only its name; its tooltip appears only when that line was
            // shortened.
            race = FitText.fit(Component.translatable("tensura_gui.prestige.race_line.done", rb.name()), infoRight);
            raceTip = race.cut() ? FitText.wrap(race.full(), 240) : List.of();
        } else {
            // A positive reward adds the reward amount, -1 uses the server wording, and any other
            // value falls back to the plain wording.
            MutableComponent full = rb.reward() > 0
                    ? Component.translatable("tensura_gui.prestige.race_line.reward", rb.name(), rb.done(), nz, rb.reward())
                    : rb.reward() == -1 ? Component.translatable("tensura_gui.prestige.race_line.server", rb.name(), rb.done(), nz)
                    : Component.translatable("tensura_gui.prestige.race_line", rb.name(), rb.done(), nz);
            // Short forms follow the same three reward cases but leave out the race name.
            MutableComponent short_ = rb.reward() > 0
                    ? Component.translatable("tensura_gui.prestige.race_line.reward_short", rb.done(), nz, rb.reward())
                    : rb.reward() == -1 ? Component.translatable("tensura_gui.prestige.race_line.server_short", rb.done(), nz)
                    : Component.translatable("tensura_gui.prestige.race_line.short", rb.done(), nz);
            // The plain short form comes last, so the reward and server variants have a fallback
            // that carries only the progress counts.
            race = FitText.first(infoRight, full, short_, Component.translatable("tensura_gui.prestige.race_line.short", rb.done(), nz));
            List<Component> tip = new ArrayList<>();
            // The full wording joins the tooltip when the chosen line was cut or is narrower than
            // the full text, which happens when a shorter wording was picked.
            if (race.cut() || race.width() < TextStyles.width(full))
                tip.addAll(FitText.wrap(full, 240));
            // The server-reward explanation is added after the full wording, so the tooltip can
            // hold both.
            if (rb.reward() == -1) tip.addAll(FitText.wrap(
                    Component.translatable("tensura_gui.prestige.race.reward_server.tip")
                            .withColor(Palette.muted() & 0xffffff), 240));
            raceTip = tip;
        }
        // Runs last because prepareStyle reads the soul grade, boost, locks and race lines and
        // their tooltips built above.
        if (l.styled()) prepareStyle(l, s, nextLine);
    }

    /**
     * Draws the whole page for the current frame and rebuilds the hover regions that tooltip
     * reads.
     */
    public void render(GuiGraphics gg, PrestigeTabLayout l, PrestigeModel.Snapshot s, int mx, int my) {
        prepare(l, s);
        // Cleared every frame so that regions from a previous layout can't answer tooltip queries.
        hits.clear();
        if (l.styled()) {
            renderStyle(gg, l, s, mx, my);
            return;
        }
        int labelX = l.reqLabelX;
        int valueRight = l.reqValueRight;
        List<PrestigeModel.Requirement> reqs = s.requirements();
        boolean c = !l.f.regular();
        int xc = l.reqIconCx;

        // Stops at the shorter of the snapshot's requirement list and the prepared arrays.
        for (int i = 0; i < reqs.size() && i < reqLabels.length; i++) {
            PrestigeModel.Requirement req = reqs.get(i);
            int top = l.reqY0 + i * l.reqPitch;
            // The skin is checked on every row, and the rest of the row takes the chronicle or the
            // default path from this flag.
            boolean chronicleChecklist = ChronicleSkin.active();
            float glyphY = top + l.reqIconDy;
            if (chronicleChecklist) {
                // Under the chronicle skin, only met rows get a fading band; every row gets a
                // hairline divider.
                if (req.met()) Draw.hGradient(gg, xc - 8, top, valueRight + 4, top + l.reqPitch - 4,
                        0x2678E2D4, 0x0078E2D4);
                Draw.hline(gg, xc - 8, top + l.reqPitch - 5, valueRight + 4 - (xc - 8),
                        ChronicleSkin.hair(gg), 0x2E6F8CAA);
                ChronicleSkin.status(gg, xc, glyphY, req.progress(), req.met());
            } else {
                // Row band: alternating stripes, tinted on met rows.
                Draw.fill(gg, xc - 9, top - 1, valueRight + 4, top + l.reqPitch - 2,
                        req.met() ? 0x481D453C : ((i % 2 == 0) ? 0x581A2B3B : 0x38132230));
            }

            // Status glyph: met = check disc, open = ring with a progress sweep.
            if (!chronicleChecklist) if (req.met()) {
                // Met glyph: a filled disc with a two-segment check mark drawn over it.
                Draw.disc(gg, xc, glyphY, c ? 3.8f : 4.6f, 0xFF0F3A22);
                Draw.line(gg, xc - 2.5f, glyphY, xc - .5f, glyphY + 2, 1.3f, 0xFF6EF0A0);
                Draw.line(gg, xc - .5f, glyphY + 2, xc + 3.5f, glyphY - 2.5f, 1.3f, 0xFF6EF0A0);
            } else {
                // Compact rows use radii 3/4.6 instead of 3.8/5.4.
                float rInner = c ? 3f : 3.8f, rOuter = c ? 4.6f : 5.4f;
                Draw.ring(gg, xc, glyphY, rInner, rOuter, 0xFF1A2A22);
                // The arc sweeps progress × 2π radians, so a progress of 0.25 draws a quarter
                // turn; nothing is drawn at zero.
                if (req.progress() > 0)
                    Draw.arc(gg, xc, glyphY, rInner, rOuter, 0, req.progress() * 2 * Math.PI, Ramp.EVO.base);
            }
            // Met labels fade to the muted colour so that open requirements stand out.
            reqLabels[i].draw(gg, labelX, top + l.reqTextDy,
                    req.met() ? Palette.muted() : 0xFFEFE6CF, true);
            // Value colours: green = met, red = awakening/max-evolution blockers, amber = other open
            // requirements; the chronicle skin uses its own set.
            boolean syncBlocked = req.condition() == PrestigeModel.Condition.AWAKENED || req.condition() == PrestigeModel.Condition.MAX_EVOLUTION;
            // Awakening and max-evolution requirements are drawn red while open; other open
            // requirements are amber.
            int valueColor = req.met() ? 0xFF6EF0A0 : !syncBlocked ? 0xFFE5BE5E : 0xFFFF6F61;
            // The chronicle skin replaces all three colours but keeps the same met / blocked /
            // open split.
            if (chronicleChecklist) valueColor = req.met() ? 0xFF78E2D4 : syncBlocked ? 0xFFF2A093 : 0xFFE4EDF7;
            reqValues[i].drawRight(gg, valueRight, top + l.reqTextDy + l.reqValueDy, valueColor, true);

            // Per-row progress strip.
            TabPaint.strip(gg, labelX, top + l.reqBarDy, valueRight - labelX, l.reqBarH,
                    req.progress(), req.met() ? Ramp.EVO.fill : Ramp.AP.fill, 0xFF05060F);

            // Whole-row tooltip hot zone (icon through value); the value joins the tooltip when it was cut.
            hits.add(new Hit(new Rect(xc - 6, top, valueRight - xc + 6, l.reqPitch - 2),
                    reqValues[i].cut() ? withValue(req.tooltip(), req.value(), valueColor) : req.tooltip()));
        }

        // Matches lockCrest in prepare, so the soul and info lines start where their widths were
        // measured.
        int x0 = l.reqIconCx - 6;
        int iy = l.infoY0;
        boolean chronicleInfo = ChronicleSkin.active();
        // The backing card is drawn only without the chronicle skin.
        if (!chronicleInfo) CodexPageArt.card(gg, new Rect(x0 - 3, iy - 2, valueRight - x0 + 6, 16), 0xFFE8BB73);
        soulGrade.draw(gg, x0, iy, 0xFFEFE6CF, true);
        next.drawRight(gg, valueRight, iy, Palette.muted(), false);
        // The levelling strip sits lower under the chronicle skin and stays empty while the level
        // is syncing.
        TabPaint.strip(gg, x0, iy + (chronicleInfo ? 16 : 10), valueRight - x0, 2,
                s.levelKnown() ? s.levelProgress() : 0, Ramp.GOLD.fill, 0xFF05060F);
        // The soul-grade region is always recorded, 14 px tall and starting one pixel above the
        // text.
        hits.add(new Hit(new Rect(x0, iy - 1, valueRight - x0, 14), soulGradeTooltip(s)));
        // Adds a larger gap under the soul-grade line for the chronicle skin, 8 px against 3 px.
        int iy2 = iy + (l.infoPitch + (chronicleInfo ? 8 : 3));
        boost.draw(gg, x0, iy2, Palette.muted(), false);
        // Adds a hover region only when this line has a tooltip.
        infoHit(x0, iy2, valueRight - x0, boostTip);
        int iy3 = iy2 + l.infoPitch;
        locks.draw(gg, x0, iy3, Palette.muted(), false);
        infoHit(x0, iy3, valueRight - x0, locksTip);
        int iy4 = iy3 + l.infoPitch;
        race.draw(gg, x0, iy4, Palette.muted(), false);
        infoHit(x0, iy4, valueRight - x0, raceTip);
    }

    /**
     * Fits the soul card texts and rebuilds the information-card texts and tooltips for the styled
     * layout.
     */
    private void prepareStyle(PrestigeTabLayout l, PrestigeModel.Snapshot s, Component nextLine) {
        Rect card = l.soulFocus;
        // The orb is capped at 48 px and shrinks on short cards; a 40 px card gives 32.
        int orb = Math.min(48, card.h() - 8);
        // Text width next to the orb, never below 32; a card 200 px wide with a 48 px orb gives
        // 48.
        int textW = Math.max(32, card.w() - orb - 104);
        styleGrade = FitText.fit(s.levelKnown()
                ? (s.soulLevelName() == null ? Component.empty() : s.soulLevelName().copy()).append(" \u00b7 Lv " + s.soulLevel())
                : Component.translatable("tensura_gui.prestige.soul_grade.next_unknown"), textW);
        // Shortened through Fmt.shortNum so the point count fits beside the grade text.
        stylePoints = Fmt.shortNum(s.soulGrade());
        // Cards under 40 px tall right-align the next-level text in a fixed 86 px; taller cards
        // give it the width beside the orb.
        styleNext = FitText.fit(nextLine, card.h() < 40 ? 86 : Math.max(32, card.w() - orb - 20));
        // The soul card tooltip is the standard soul-grade tooltip, followed by the complete grade
        // line and the next-level line.
        List<Component> soul = new ArrayList<>(soulGradeTooltip(s));
        soul.addAll(FitText.wrap(lineText(soulGrade), 240));
        soul.addAll(FitText.wrap(nextLine, 240));
        styleSoulTip = List.copyOf(soul);

        // The classic info lines are the source text, so each styled card shows the same wording
        // the width check chose.
        FitText.Line[] rows = new FitText.Line[]{boost, locks, race};
        List<List<Component>> tips = List.of(boostTip, locksTip, raceTip);
        styleInformationTips.clear();
        for (int i = 0; i < 3; i++) {
            Component text = lineText(rows[i]);
            // Refit to the card width minus 8, with a floor of 20 px.
            styleInformation[i] = FitText.fit(text, Math.max(20, l.information(i).w() - 8));
            // The card tooltip starts with the row's full text, wrapped, followed by that row's
            // own tooltip lines.
            List<Component> lines = new ArrayList<>(FitText.wrap(text, 240));
            lines.addAll(tips.get(i));
            styleInformationTips.add(List.copyOf(lines));
        }
    }

    /**
     * Returns the line's full component when present; otherwise it rebuilds plain text from the
     * visible character sequence, without its styling.
     */
    private static Component lineText(FitText.Line line) {
        if (line.full() != null) return line.full();
        StringBuilder out = new StringBuilder();
        // Returning true keeps the visitor going until every code point has been copied.
        line.seq().accept((i, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return Component.literal(out.toString());
    }

    /**
     * Draws the soul card, then the requirement cards, then the three information cards, adding a
     * hover region for each.
     */
    private void renderStyle(GuiGraphics gg, PrestigeTabLayout l, PrestigeModel.Snapshot s, int mx, int my) {
        Rect card = l.soulFocus;
        StyleContentArt.badge(gg, card, 0xFF7DD3FC);
        int orb = Math.min(48, card.h() - 8);
        Rect orbRect = new Rect(card.x() + 5, card.y() + 4, orb, orb);
        // The orb fills with level progress, or stays empty while the level is syncing.
        StyleContentArt.orb(gg, orbRect, s.levelKnown() ? s.levelProgress() : 0,
                0xFF38BDF8, Component.empty(), "");
        // The 16 px crown is offset by 8 px in each direction so that it sits centred on the orb.
        Draw.sprite(gg, Sprites.Icon.CROWN, orbRect.centerX() - 8, orbRect.centerY() - 8, 16, 16, 1);

        int textX = orbRect.right() + 6;
        // The header is fitted again on every frame rather than cached in prepare.
        FitText.fit(Component.translatable("tensura_gui.prestige.soul_grade"),
                        Math.max(32, card.w() - orb - 100))
                .draw(gg, textX, card.y() + 4, 0xFF7DD3FC, true);
        styleGrade.draw(gg, textX, card.y() + 16, 0xFFEFE6CF, true);
        // The point count is centred 43 px from the card's right edge and is drawn larger on cards
        // at least 42 px tall.
        TextStyles.numOutlineScaledCentered(gg, stylePoints, card.right() - 43, card.y() + 4, card.h() >= 42 ? 1.8f : 1.4f, 0xFFEFE6CF);
        // Tall cards place the next-level text under the grade; short cards right-align it near
        // the bottom.
        if (card.h() >= 40) styleNext.draw(gg, textX, card.bottom() - 15, Palette.muted(), false);
        else styleNext.drawRight(gg, card.right() - 7, card.bottom() - 13, Palette.muted(), false);
        StyleContentArt.bar(gg, new Rect(textX, card.bottom() - 4, card.right() - textX - 7, 2),
                s.levelKnown() ? s.levelProgress() : 0, 0xFF38BDF8);
        // The soul card region is added before the requirement and information regions.
        hits.add(new Hit(card, styleSoulTip));

        List<PrestigeModel.Requirement> requirements = s.requirements();
        // Also bounded by the number of requirement slots the layout provides.
        for (int i = 0; i < requirements.size() && i < l.requirementCount(); i++) {
            PrestigeModel.Requirement requirement = requirements.get(i);
            Rect row = l.requirement(i);
            // Same met / blocked / open split as the classic layout, but open requirements are sky
            // blue instead of amber.
            int valueColor = requirement.met() ? 0xFF6EF0A0
                    : requirement.condition() != PrestigeModel.Condition.AWAKENED
                    && requirement.condition() != PrestigeModel.Condition.MAX_EVOLUTION ? 0xFF38BDF8
                    : 0xFFFF6F61;
            StyleContentArt.card(gg, row, requirement.met(), row.contains(mx, my));
            reqLabels[i].draw(gg, row.x() + 5, row.y() + 3, 0xFFEFE6CF, true);
            // Rows under 25 px tall skip the status icon and the value text.
            if (row.h() >= 25) {
                Draw.sprite(gg, requirement.met() ? Sprites.Icon.CHECK : Sprites.Icon.HOURGLASS,
                        row.right() - 15, row.y() + 3, 10, 10, 1);
                reqValues[i].draw(gg, row.x() + 5, row.bottom() - 13, valueColor, true);
            }
            StyleContentArt.bar(gg, new Rect(row.x() + 5, row.bottom() - 3, row.w() - 10, 2),
                    requirement.progress(), valueColor);
            // The value goes into the tooltip when the row is too short to show it or when it was
            // cut.
            hits.add(new Hit(row, row.h() >= 25 && !reqValues[i].cut()
                    ? requirement.tooltip() : withValue(requirement.tooltip(), requirement.value(), valueColor)));
        }

        // Always three cards, matching the three entries of styleInformation and
        // styleInformationTips.
        for (int i = 0; i < 3; i++) {
            Rect row = l.information(i);
            StyleContentArt.card(gg, row, false, row.contains(mx, my));
            // (row height - 7) / 2 centres the text vertically in the card.
            styleInformation[i].draw(gg, row.x() + 4, row.y() + (row.h() - 7) / 2f,
                    Palette.muted(), false);
            hits.add(new Hit(row, styleInformationTips.get(i)));
        }
    }

    private static List<Component> withValue(List<Component> tooltip, Component value, int valueColor) {
        List<Component> result = new ArrayList<>(tooltip);
        // Inserts the value after the first tooltip line, or at index 0 when the tooltip is empty;
        // the mask keeps only the RGB part of the colour.
        result.add(Math.min(1, result.size()), value.copy().withColor(valueColor & 0xffffff));
        return result;
    }

    private void infoHit(int x, int y, int w, List<Component> tip) {
        // A band 10 px tall starting one pixel above the text line.
        if (!tip.isEmpty()) hits.add(new Hit(new Rect(x, y - 1, w, 10), tip));
    }

    /**
     * Builds the title, description and gain lines, plus a highlighted syncing note while the
     * level is unknown.
     */
    private static List<Component> soulGradeTooltip(PrestigeModel.Snapshot s) {
        List<Component> tip = new ArrayList<>();
        tip.add(Component.translatable("tensura_gui.prestige.soul_grade"));
        tip.add(Component.translatable("tensura_gui.prestige.soul_grade.desc").withColor(Palette.muted() & 0xffffff));
        tip.add(Component.translatable("tensura_gui.prestige.soul_grade.gain").withColor(Palette.muted() & 0xffffff));
        if (!s.levelKnown())
            tip.add(Component.translatable("tensura_gui.prestige.soul_grade.syncing_tip").withColor(0xFFC24D));
        return tip;
    }

    /**
     * Joins the parts with ", "; an empty list gives an empty component.
     */
    private static Component join(List<Component> parts) {
        MutableComponent out = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.append(", ");
            out.append(parts.get(i));
        }
        return out;
    }

    /** Comma-separated names of the given races. */
    static Component raceNames(List<PrestigeModel.Race> races) {
        MutableComponent names = Component.empty();
        for (int i = 0; i < races.size(); i++) {
            if (i > 0) names.append(", ");
            names.append(races.get(i).name());
        }
        return names;
    }

    @Nullable
    public List<Component> tooltip(int mx, int my) {
        // The first matching region in drawing order wins; null means the mouse is over no region.
        for (Hit h : hits) if (h.r().contains(mx, my)) return h.tooltip();
        return null;
    }
}
