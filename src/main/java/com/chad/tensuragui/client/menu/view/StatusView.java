package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.chrome.CodexButton;
import com.chad.tensuragui.client.menu.chrome.CodexMenus;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.layout.CodexLayouts;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Bar;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * The STATUS tab: the identity column (name, race/alignment, EP plate, the
 * identity rows, reset tier and the two awakenings) and the Energies / Honours
 * stacks.
 *
 * <p>The identity rows scroll with the mouse wheel, one step per row.</p>
 */
public final class StatusView implements MenuTabView {

    /** Vital colours. */
    private static final int[] VALUE = { 0xFFFF9A7A, 0xFFC9B6FF, 0xFF4FD2FF, 0xFFFFC23D };
    /**
     * Colour ramps for the four vital bars, indexed in step with VALUE and LONG; index i pairs
     * with CodexData.Energy.values()[i], so HP sits at 0 and MP at 2, as subLine and sageNote rely
     * on.
     */
    private static final Ramp[] RAMP = { Ramp.HP, Ramp.SHP, Ramp.MP, Ramp.AP };
    /** Translation-key suffixes of the four vitals. */
    private static final String[] LONG = { "health", "shp", "magicule", "aura" };

    /**
     * Demon Lord medallion, drawn at 18×18 from a 36×36 source on the first awakening plate and
     * whenever the awakening is not a hero one.
     */
    private static final ResourceLocation TDL_MEDALLION =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/main/tdl_awakening.png");
    /**
     * True Hero medallion, chosen when Awakening.hero() is true.
     */
    private static final ResourceLocation TH_MEDALLION =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/main/th_awakening.png");
    /**
     * Trailing arrow drawn at the right edge of every honour link row; its tint changes on hover.
     */
    private static final Component RAQUO = Component.literal("»");

    /**
     * Set by init and read by render, tooltip and the button callbacks, so nothing here works
     * before init has run.
     */
    private MenuContext ctx;
    /**
     * Status layout resolved from the context's menu layout in init; tooltip checks it for null to
     * stay quiet before init.
     */
    private CodexLayouts.Status l;
    /**
     * One animated bar per vital, in VALUE order; the instances live as long as the view, so each
     * bar carries its own state from one render to the next while paint is handed a new target
     * fraction.
     */
    private final Bar.Animated[] bars = {
            new Bar.Animated(120), new Bar.Animated(200), new Bar.Animated(150), new Bar.Animated(150) };

    /** Wheel position over the identity rows (0 .. rowCount − rowsVisible). */
    private static int rowScroll;

    /**
     * Rebuilds the page for a new context or page size: drops the cached texts, lays out the
     * honour link rows as buttons and adds an AWAKEN button to each awakening plate that can still
     * be taken.
     */
    @Override
    public void init(MenuContext ctx, Rect page) {
        this.ctx = ctx;
        l = CodexLayouts.status(ctx.layout());
        // Clearing the cache makes the next render rebuild Texts against the new layout, since
        // several texts depend on layout fields such as titleY, resetNextY and barH.
        texts = null;

        // Honours render as one stack of link rows; when the list is longer than the
        // well's rows, the pitch tightens so more rows fit.
        CodexLayouts.Honours h = l.honours();
        var honours = CodexMenus.honours(true);
        // Survival variant draws single-line honour rows; other variants also show each honour's
        // descriptor on a second line.
        boolean open = l.variant() == MenuLayout.Variant.SURVIVAL;
        int rows = h.maxRows();
        int pitch = h.rowPitch();
        // Squeezes extra rows into the same span. With maxRows 4, rowPitch 30, rowH 16 and 6
        // honours: wall = 92, scrolls = 92/17+1 = 6, shown = 6, pitch = max(17, 92/5) = 18, so six
        // rows fit where four did. With rowPitch 20 the same list gives scrolls 4 and nothing
        // changes.
        if (honours.size() > rows && rows > 1) {
            int wall = (rows - 1) * pitch + 2;
            int scrolls = wall / (h.rowH() + 1) + 1;
            int shown = Math.min(honours.size(), Math.max(rows, scrolls));
            if (shown > rows) {
                // The pitch never drops below rowH + 1, so squeezed rows still keep a 1 px gap.
                pitch = Math.max(h.rowH() + 1, wall / (shown - 1));
                rows = shown;
            }
        }
        // Honours beyond the (possibly enlarged) row count get no button and are not shown.
        for (int i = 0; i < honours.size() && i < rows; i++) {
            var hn = honours.get(i);
            Rect row = new Rect(h.rowX(), h.rowY0() + i * pitch, h.rowW(), h.rowH());
            // Only the quest book row gets the unclaimed-rewards count; the lambdas read
            // ctx.unclaimedRewards() each time they run, so the badge and tooltip follow the live
            // count.
            boolean quest = hn.id().equals("quest_book");
            // Rows are disabled while the player carries an item, and their tooltip then gains the
            // carried-item guard line through guarded.
            ctx.addWidget(new CodexButton(row, hn.title(),
                    (g, rx, ry, rw, rh, hot, foc, en) -> linkRow(g, hn, rx, ry, rw, rh, hot, en, open,
                            quest ? ctx.unclaimedRewards() : 0),
                    b -> hn.action().run())
                    .enabled(() -> !ctx.carrying())
                    .tooltip(() -> guarded(honourTip(hn, quest ? ctx.unclaimedRewards() : 0))));
        }

        // An AWAKEN button on each awakening plate that is available but not yet achieved.
        CodexLayouts.Identity id = l.identity();
        CodexData data = ctx.data();
        // Pass 0 is the Demon Lord plate and pass 1 the hero plate; the button's vertical slot
        // comes from the pass index, matching the plate order drawn in identity.
        for (int pass = 0; pass < 2; pass++) {
            CodexData.Awakening a = pass == 0 ? data.demonLord : data.hero;
            // No button on a locked plate or one already achieved.
            if (!a.available() || a.achieved()) continue;
            Rect ar = id.awakenButton();
            // awakenButton is relative to the plate, so it is offset by the plate's x and by its
            // row's y.
            Rect r2 = new Rect(id.awakenX() + ar.x(),
                    id.awakenY0() + pass * id.awakenPitch() + ar.y(), ar.w(), ar.h());
            boolean hero = a.hero();
            ctx.addWidget(new TButton(r2, Component.translatable("tensura_gui.status.awaken"),
                    () -> awaken(r2, hero)).primary());
        }
    }

    /**
     * When both paths are available, asks which one to awaken; otherwise goes
     * straight to confirming the given one.
     */
    private void awaken(Rect anchor, boolean preferHero) {
        // With both paths open the choice goes through a two-entry popover anchored at the pressed
        // button; either entry still ends in confirmAwaken, so both routes reach the same modal.
        CodexData data = ctx.data();
        if (data.demonLord.available() && data.hero.available()) {
            var pick = new com.chad.tensuragui.client.ui.widget.Popover(java.util.List.of(
                    com.chad.tensuragui.client.ui.widget.Popover.Entry.of(
                            com.chad.tensuragui.client.ui.Sprites.Icon.CROWN,
                            Component.translatable("tensura_gui.status.become_dl"),
                            () -> confirmAwaken(false)),
                    com.chad.tensuragui.client.ui.widget.Popover.Entry.of(
                            com.chad.tensuragui.client.ui.Sprites.Icon.STAR,
                            Component.translatable("tensura_gui.status.become_hero"),
                            () -> confirmAwaken(true))), 18, 0);
            ctx.openPopover(pick, anchor, true);
            return;
        }
        // Only one path is available, so the plate's own path is confirmed directly.
        confirmAwaken(preferHero);
    }

    /**
     * The modal's confirm action is the only place here that calls EvolutionData.awaken;
     * cancelling leaves everything unchanged.
     */
    private void confirmAwaken(boolean hero) {
        // Awakening always goes through a confirmation modal.
        ctx.openModal(new com.chad.tensuragui.client.ui.widget.Modal(
                Component.translatable("tensura_gui.modal.confirm"),
                Component.translatable(hero ? "tensura_gui.modal.awaken_hero"
                        : "tensura_gui.modal.awaken_dl"),
                Component.translatable("tensura_gui.modal.cancel"),
                Component.translatable("tensura_gui.status.awaken"),
                () -> com.chad.tensuragui.client.menu.data.EvolutionData.awaken(hero)));
    }

    @Override
    public void shown() {
        // Asks for fresh stats each time the tab comes into view.
        com.chad.tensuragui.client.menu.data.EvolutionData.requestStats();
    }

    /**
     * Tooltip for an honour row: title then source, with a gold claim line for the unclaimed count
     * inserted between them when it is positive.
     */
    private static List<Component> honourTip(CodexMenus.Honour hn, int unclaimed) {
        if (unclaimed <= 0) return List.of(hn.title(), hn.from().copy().withColor(Palette.muted()));
        return List.of(hn.title(),
                Component.translatable("tensura_gui.honour.quest_book.claim", unclaimed).withColor(0xFFF0CC6E),
                hn.from().copy().withColor(Palette.muted()));
    }

    /**
     * Returns the list untouched when nothing is carried; otherwise a copy with the guard line
     * appended, so the base list itself is never modified.
     */
    private List<Component> guarded(List<Component> base) {
        if (!ctx.carrying()) return base;
        var out = new ArrayList<>(base);
        out.add(Component.translatable("tensura_gui.guard.carried").withColor(0xFFFFC24D));
        return out;
    }

    /**
     * Every data-derived text the status page shows, composed once per data
     * snapshot and reused every render. Keyed by the data object.
     */
    private static final class Texts {
        /**
         * Snapshot these texts were built from; render compares it by reference to decide whether
         * to rebuild.
         */
        final CodexData data;
        final Component identityLabel = Component.translatable("tensura_gui.status.identity");
        final Component energiesLabel = Component.translatable("tensura_gui.status.energies");
        final Component honoursLabel = Component.translatable("tensura_gui.status.honours");
        /** Title line shown with the name (null when untitled). */
        final @Nullable Component title;
        final Component raceLine;
        final Component epLabel;
        final String epText;
        final Component resetHeader = Component.translatable("tensura_gui.status.reset_counter");
        final Component resetTier;
        final @Nullable Component resetNext;
        final Component[] awakenName = { Component.translatable("tensura_gui.status.demon_lord"),
                Component.translatable("tensura_gui.status.true_hero") };
        final Component[] vital = new Component[4];
        final Component[] pct = new Component[4];
        final String[] pair = new String[4];
        final Component[] sub = new Component[4];
        final Component epFormula = Component.translatable("tensura_gui.status.ep_formula");
        final Component[] epRowLabel;
        final Component[] epRowValue;
        final Component sagePrefix = Component.translatable("tensura_gui.sage.prefix.notice");
        final List<FormattedCharSequence> sageLines;
        final Component activeTitle = Component.translatable("tensura_gui.status.active_title");
        final Component titleName;
        final @Nullable Component titleBonus;
        final Component[] kvLabel = new Component[3];
        final Component[] kvValue;

        /**
         * Builds every string once from a data snapshot and the layout, so render only draws;
         * texts whose shape depends on layout fields are decided here.
         */
        Texts(CodexData d, CodexLayouts.Status l) {
            data = d;
            CodexLayouts.Identity id = l.identity();
            title = (id.titleY() >= 0 && d.title != null)
                    ? Component.literal("« " + d.title.name() + " »") : null;
            raceLine = d.raceName.copy()
                    .append(Component.literal("  ·  ")).append(d.alignmentName);
            // Short label or values of 1e9 and up use the short number; anything
            // that still doesn't fit the plate falls back to it as well.
            boolean shortLabel = id.epShort();
            epLabel = Component.translatable(shortLabel ? "tensura_gui.status.ep_short"
                    : "tensura_gui.status.existence_points");
            // Example: maxEP 2,500,000,000 always uses the short form; 123,456 with the long label
            // uses the exact form unless heroFits reports it too wide for the plate minus 8 px, in
            // which case the short form is used.
            String ep = shortLabel || d.maxEP >= 1_000_000_000D
                    ? Fmt.shortNum(d.maxEP) : Fmt.exact(d.maxEP);
            epText = TextStyles.heroFits(ep, id.epPlate().w() - 8) ? ep : Fmt.shortNum(d.maxEP);
            CodexData.Reset rs = d.reset;
            // The long tier key is used when the layout has a row for the next tier, the short one
            // otherwise; both receive tier and count.
            resetTier = Component.translatable(id.resetNextY() >= 0
                    ? "tensura_gui.status.reset_tier" : "tensura_gui.status.reset_tier_short",
                    rs.tier(), rs.count());
            // Null when the layout has no next-tier row or there is no next tier, and identity
            // then skips that line.
            resetNext = (id.resetNextY() >= 0 && rs.nextTier() != null)
                    ? Component.translatable("tensura_gui.status.reset_next", rs.nextTier(), rs.nextPct() + "%") : null;
            CodexLayouts.Energies e = l.energies();
            for (int i = 0; i < 4; i++) {
                // Reads the first four Energy constants in declaration order, matching the VALUE,
                // RAMP and LONG indices.
                CodexData.Energy en = CodexData.Energy.values()[i];
                vital[i] = Component.translatable("tensura_gui.character.vital." + LONG[i]);
                // Floored percentage.
                pct[i] = Component.literal(Fmt.pctFloor(d.cur(en), d.max(en)));
                // Bars 8 px and taller carry the cur/max pair inside the track.
                pair[i] = e.barH() >= 8 ? Fmt.shortPair(d.cur(en), d.max(en)) : null;
                sub[i] = subLine(d, en, i);
            }
            // Three EP rows when the layout has room for them, otherwise two.
            String[] keys = e.rowY().length >= 3
                    ? new String[] { "max_magicule", "max_aura", "base_max_ep" }
                    : new String[] { "max_mp", "max_ap" };
            double[] vals = { d.max(CodexData.Energy.MP), d.max(CodexData.Energy.AP), d.baseMaxEP };
            epRowLabel = new Component[keys.length];
            epRowValue = new Component[keys.length];
            for (int i = 0; i < keys.length; i++) {
                epRowLabel[i] = Component.translatable("tensura_gui.status." + keys[i]);
                epRowValue[i] = Component.literal(Fmt.exact(vals[i]));
            }
            Rect box = e.sageBox();
            // Wrapped to the box width minus 12, matching the 6 px inset the energies pass draws
            // at; an empty box yields no lines.
            sageLines = box.isEmpty() ? List.of()
                    : TextStyles.font().split(sageNote(d), box.w() - 12);
            titleName = d.title != null ? Component.literal(d.title.name())
                    : Component.translatable("tensura_gui.status.no_title");
            // Only the first bonus shows on the page; the title tooltip lists them all.
            titleBonus = (d.title != null && !d.title.bonuses().isEmpty())
                    ? Component.literal(d.title.bonuses().get(0)) : null;
            String[] keyLabels = { "alignment", "harvest_gift", "named" };
            for (int i = 0; i < 3; i++) {
                kvLabel[i] = Component.translatable("tensura_gui.status.kv." + keyLabels[i]);
            }
            // Order matches kvLabel and the colour switch in honours: alignment, harvest gift,
            // named.
            kvValue = new Component[] { d.alignmentName,
                    Component.translatable(d.harvestGift ? "tensura_gui.status.yes" : "tensura_gui.status.none"),
                    Component.translatable(d.named ? "tensura_gui.status.yes" : "tensura_gui.status.no") };
        }
    }

    /**
     * Cached texts for the current data object; null until the first render after init.
     */
    @Nullable
    private Texts texts;

    /**
     * A well with a header band when {@code band} is positive: a full section
     * header for bands of 13 and up, a plain section label below that.
     */
    private void well(GuiGraphics g, Rect r, int band, Component label) {
        Panels.well(g, r);
        if (band <= 0) return;
        CodexPageArt.band(g, r, band);
        if (band >= 13) {
            Panels.sectionHeader(g, r.x() + 6, r.y() + 4, label, r.w() - 12);
        } else {
            TextStyles.hSection(g, label, r.x() + (band >= 11 ? 6 : 4),
                    r.y() + (band >= 11 ? 2 : 1.5f));
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        CodexData data = ctx.data();
        Texts t = texts;
        // Reference comparison: a new Texts is built only when ctx.data() returns a different
        // object.
        if (t == null || t.data != data) texts = t = new Texts(data, l);

        // Each section draws its own well, so the three calls can run in any order.
        identity(g, data, t);
        energies(g, data, t);
        honours(g, data, t);
    }

    private void identity(GuiGraphics g, CodexData data, Texts t) {
        CodexLayouts.Identity id = l.identity();
        var well = id.well();
        well(g, well, id.band(), t.identityLabel);
        int cx = Math.round(id.cx());
        int tw = well.w() - 12; // inset 6 on each side
        // Name, then the race/alignment line under it; a held title adds a line.
        boolean withTitle = id.titleY() >= 0 && data.title != null;
        // Without a title the name moves down and the race line up by a quarter of their gap.
        int lift = (id.titleY() >= 0 && !withTitle) ? (id.raceY() - id.nameY()) / 4 : 0;
        centeredClip(g, data.name, cx, id.nameY() + lift, tw, data.nameColor, true);
        if (withTitle) {
            centeredClip(g, t.title, cx, id.titleY(), tw, 0xFFE5BE5E, true);
        }
        centeredClip(g, t.raceLine, cx, id.raceY() - lift, tw, Palette.muted(), true);
        // EP plate.
        CodexPageArt.card(g, id.epPlate(), 0xFFFB9D22);
        TextStyles.hSection(g, t.epLabel, id.epLabelX(), id.epLabelY());
        TextStyles.heroCentered(g, t.epText, cx, id.epY(), 0xFFFB9D22, 0xFF05040C);

        // Identity rows, scrolled.
        List<CodexData.Row> rows = data.identity;
        int shown = id.rowsVisible();
        // mouseScrolled only clamps at zero, so the upper bound is applied here every frame. With
        // 10 rows and 6 visible, rowScroll stays within 0..4, and a list that shrinks pulls the
        // position back.
        rowScroll = Math.max(0, Math.min(rowScroll, Math.max(0, rows.size() - shown)));
        for (int i = 0; i < shown && rowScroll + i < rows.size(); i++) {
            CodexData.Row row = rows.get(rowScroll + i);
            int y = id.rowY0() + i * id.rowPitch();
            // Striping follows the visible slot, not the row index, so the stripes stay put while
            // the content scrolls.
            if ((i & 1) == 0) { // zebra stripe on every other row
                Draw.fill(g, id.rowX() - 2, y - 1, id.rowRight() + 2,
                        y + id.rowPitch() - 1, 0x481F3646);
            }
            int vw = TextStyles.width(row.value());
            // The value gets at most col − 40 px. Example with col 160: a 50 px value leaves the
            // label 110 px and is right-aligned; a 150 px value is fitted into 120 px and the
            // label gets the 40 px left, never under 20.
            int col = id.rowRight() - id.rowX() - 4;
            // Label gets what the value leaves over, at least 20 px.
            int avail = Math.max(20, col - Math.min(vw, col - 40));
            FitText.drawFitted(g, row.label(), id.rowX(), y, avail, Palette.muted(), true);
            if (vw > col - 40) {
                FitText.drawFitted(g, row.value(), id.rowRight() - (col - 40), y,
                        col - 40, row.color(), true);
            } else {
                TextStyles.right(g, row.value(), id.rowRight(), y, row.color(), true);
            }
        }
        // The scrollbar only appears when there IS something to scroll.
        if (rows.size() > shown) {
            // Thumb offset is the scroll fraction and its height scales with the visible share, at
            // least 16 px. Example: a 60 px track, 6 of 10 rows → 36 px.
            Scrollbar.paint(g, id.scrollbar(),
                    rows.size() - shown <= 0 ? 0f : (float) rowScroll / (rows.size() - shown),
                    Math.max(16, id.scrollbar().h() * shown / rows.size()), false, false);
        }

        // A non-positive ruleY means the layout has no rule here.
        if (id.ruleY() > 0) Draw.hline(g, id.ruleX(), id.ruleY(), id.ruleW(), 0.5f, 0xFF6E5A34);

        // Reset counter, drawn only where the layout places it.
        CodexData.Reset reset = data.reset;
        if (id.resetHeaderY() >= 0) {
            TextStyles.hSection(g, t.resetHeader, id.rowX(), id.resetHeaderY());
        }
        // The medal row, tier line and next-tier line all depend on medalY; the text is clipped to
        // the well's right edge less its 6 px inset.
        if (id.medalY() >= 0) {
            for (int i = 0; i < reset.medals().size(); i++) {
                Draw.texture(g, reset.medals().get(i), id.medalX0() + i * id.medalPitch(),
                        id.medalY(), 16, 16, 32, 32);
            }
            TextStyles.clipped(g, t.resetTier, id.resetTextX(), id.resetTextY(),
                    well.right() - 6 - id.resetTextX(), 0xFFEFE6CF, true);
            if (t.resetNext != null) {
                TextStyles.clipped(g, t.resetNext, id.resetTextX(), id.resetNextY(),
                        well.right() - 6 - id.resetTextX(), Palette.muted(), true);
            }
        }
        // The two awakening plates: medallion, name and sub-line.
        for (int i = 0; i < 2; i++) {
            CodexData.Awakening a = i == 0 ? data.demonLord : data.hero;
            int ax = id.awakenX(), ay = id.awakenY0() + i * id.awakenPitch();
            // A plate counts as tied when it is available or already achieved; only the untied
            // state gets the grey frame, grey tint and dark name.
            boolean tied = a.available() || a.achieved();
            CodexPageArt.card(g, new Rect(ax, ay, id.awakenW(), id.awakenH()),
                    !tied ? 0xFF4E6070 : a.hero() ? 0xFFFFD700 : 0xFFC266FF);
            if (a.available()) {
                // Violet glow under the medallion of an available awakening.
                Glow.VIOLET.draw(g, ax + id.medallionDx() + 9, ay + id.medallionDy() + 9,
                        12f, 0.6f);
            }
            Draw.texture(g, a.hero() ? TH_MEDALLION : TDL_MEDALLION,
                    ax + id.medallionDx(), ay + id.medallionDy(), 18, 18, 36, 36,
                    tied ? 0xFFFFFFFF : 0xFF595959);
            int nameColor = !tied ? 0xFF5D6386 : a.hero() ? 0xFFFFD700 : 0xFFC266FF;
            TextStyles.draw(g, t.awakenName[a.hero() ? 1 : 0],
                    ax + id.nameDx(), ay + id.nameDy(), nameColor, true);
            if (id.subDy() >= 0) {
                // Available-and-not-done leaves room for the AWAKEN button; other
                // states stop before the glyph.
                int subW = (a.available() && !a.achieved()) ? id.awakenW() - id.nameDx() - 66
                        : id.lockDx() - 4 - id.nameDx();
                FitText.drawFitted(g, a.sub(), ax + id.nameDx(), ay + id.subDy(), subW,
                        tied ? Palette.muted() : 0xFF5D6386, false);
            }
            // A check when achieved, a lock while out of reach, nothing when available.
            if (a.achieved()) {
                Draw.sprite(g, Sprites.Icon.CHECK, ax + id.lockDx() - 2, ay + 2, 16, 16);
            } else if (!a.available()) {
                Draw.sprite(g, Sprites.Icon.LOCK, ax + id.lockDx(), ay + 3, 13, 13);
            }
        }
    }

    /** Centered when it fits, otherwise clipped to the column width. */
    private static void centeredClip(GuiGraphics g, Component c, float cx, int y,
                                     int maxW, int color, boolean shadow) {
        // The clip starts at cx − maxW/2, so overflowing text keeps its start and loses its end.
        if (TextStyles.width(c) <= maxW) TextStyles.centered(g, c, cx, y, color, shadow);
        else TextStyles.clipped(g, c, cx - maxW / 2f, y, maxW, color, shadow);
    }

    /**
     * Draws the four vital rows (label, floored percentage, bar, optional sub-line), then the EP
     * formula rows and the Sage's note when the layout places them.
     */
    private void energies(GuiGraphics g, CodexData data, Texts t) {
        CodexLayouts.Energies e = l.energies();
        well(g, e.well(), e.band(), t.energiesLabel);

        for (int i = 0; i < 4; i++) {
            CodexData.Energy en = CodexData.Energy.values()[i];
            int y = e.y0() + i * e.pitch();
            // dark row field with a colour-keyed left rail
            Draw.fill(g, e.x() - 2, y - 2, e.right() + 2, y + e.pitch() - 4, 0x601D3040);
            // The rail is at least 1 px tall even when the pitch is under 8.
            Draw.vline(g, e.x() - 3, y, Math.max(1, e.pitch() - 7), 1, Palette.alpha(VALUE[i], 0.65f));

            TextStyles.label(g, t.vital[i], e.x(), y);
            TextStyles.right(g, t.pct[i], e.right(), y, VALUE[i], true);
            // The live fraction comes from data every frame; only the labels come from the cached
            // texts.
            float target = (float) data.fraction(en);
            bars[i].paint(g, e.x(), y + e.barDy(), e.right() - e.x(), e.barH(), target,
                    RAMP[i], t.pair[i]);
            if (e.subDy() >= 0) {
                TextStyles.clipped(g, t.sub[i], e.x(), y + e.subDy(), e.right() - e.x(),
                        Palette.muted(), false);
            }
        }
        if (e.ruleY() > 0) Draw.hline(g, e.x(), e.ruleY(), e.ruleW(), 0.5f, 0xFF6E5A34);
        if (e.epHeaderY() >= 0) {
            TextStyles.draw(g, t.epFormula, e.x(), e.epHeaderY(), 0xFFF0CC6E, true);
            // The EP formula rows, label left and value right.
            int[] eq = { VALUE[2], VALUE[3], 0xFFEFE6CF };
            // Bounded by both the layout's rows and the built rows, so a mismatch between them
            // cannot overrun either array.
            for (int i = 0; i < e.rowY().length && i < t.epRowLabel.length; i++) {
                TextStyles.label(g, t.epRowLabel[i], e.x(), e.rowY()[i]);
                TextStyles.right(g, t.epRowValue[i], e.right(), e.rowY()[i], eq[i], true);
            }
        }

        // The Sage's note, only when the layout gives it a box.
        if (!e.sageBox().isEmpty()) {
            Rect box = e.sageBox();
            Panels.sageBox(g, box, null);
            TextStyles.draw(g, t.sagePrefix, box.x() + 6, box.y() + 6, 0xFF8FF3FF, false);
            List<FormattedCharSequence> lines = t.sageLines;
            // Example: a 58 px box fits (58 − 14)/11 = 4 lines; at least one line is always drawn,
            // and lines beyond the fit are dropped.
            int fit = Math.max(1, (box.h() - 14) / 11);
            for (int i = 0; i < lines.size() && i < fit; i++) {
                g.drawString(TextStyles.font(), lines.get(i), box.x() + 6,
                        box.y() + 17 + i * 11, 0xFFEFE6CF, false);
            }
        }
    }

    /** The sub-line under a bar: base with the signed bonus, or absorption/regen for HP. */
    private static Component subLine(CodexData d, CodexData.Energy en, int i) {
        // HP prefers absorption, then regeneration; only when both are zero does it fall through
        // to the base/bonus line like the other vitals.
        if (en == CodexData.Energy.HP) {
            if (d.absorption > 0) return Component.translatable("tensura_gui.status.absorption",
                    Fmt.shortNum(d.absorption));
            if (d.regenPerSecond[0] > 0) return Component.translatable("tensura_gui.status.regen_short",
                    Fmt.dec1(d.regenPerSecond[0]));
        }
        double bonus = d.max(en) - d.base(en);
        // Differences under half a point count as none. Example: base 100, max 120 gives a "+20"
        // bonus; max 90 gives "-10".
        if (Math.abs(bonus) < 0.5) return Component.translatable("tensura_gui.status.base_only", Fmt.shortNum(d.base(en)));
        return Component.translatable("tensura_gui.status.base_bonus",
                Fmt.shortNum(d.base(en)), (bonus >= 0 ? "+" : "-") + Fmt.shortNum(Math.abs(bonus)));
    }

    /** The Sage's note: one line derived from the current state. */
    private static Component sageNote(CodexData d) {
        // Checked in priority order: severance, then empty magicules with a non-zero max, then
        // magicule regen (index 2), then full magicules, otherwise idle.
        if (d.severance > 0) {
            return Component.translatable("tensura_gui.status.note.severance", Fmt.shortNum(d.severance));
        }
        if (d.cur(CodexData.Energy.MP) <= 0 && d.max(CodexData.Energy.MP) > 0) {
            return Component.translatable("tensura_gui.status.note.depleted");
        }
        if (d.regenPerSecond[2] > 0) {
            return Component.translatable("tensura_gui.status.note.regen", Fmt.exact(d.regenPerSecond[2]));
        }
        if (d.cur(CodexData.Energy.MP) >= d.max(CodexData.Energy.MP)) {
            return Component.translatable("tensura_gui.status.note.full");
        }
        return Component.translatable("tensura_gui.status.note.idle");
    }

    /**
     * Draws the honours well, the active-title box and the key/value rows; the honour link rows
     * themselves are the buttons added in init.
     */
    private void honours(GuiGraphics g, CodexData data, Texts t) {
        CodexLayouts.Honours h = l.honours();
        well(g, h.well(), h.band(), t.honoursLabel);

        // The active title in its own framed box, only with Elite Tensura present
        // and where the layout places it.
        if (h.ruleY() > 0) Draw.hline(g, h.rowX(), h.ruleY(), h.rowW(), 0.5f, 0xFF6E5A34);
        // The title box needs both a layout slot and Elite Tensura loaded.
        if (h.titleHeaderY() >= 0 && com.chad.tensuragui.compat.Mods.eliteTensura()) {
            TextStyles.hSection(g, t.activeTitle, h.rowX(), h.titleHeaderY());
            Rect tb = h.titleBox();
            // inset plate + hairline rim
            Draw.fill(g, tb, Palette.alpha(0xFF1A1030, 0.6f));
            Draw.sprite(g, com.chad.tensuragui.client.ui.Sprites.Menu.BOX_HAIRLINE_DEEP, tb);
            float cx = tb.x() + tb.w() / 2f;
            if (data.title != null) {
                centeredClip(g, t.titleName, cx, tb.y() + 4, tb.w() - 8, 0xFFE0B8FF, true);
                // The bonus line at y+15 needs a box at least 24 px tall.
                if (t.titleBonus != null && tb.h() >= 24) {
                    centeredClip(g, t.titleBonus, cx, tb.y() + 15, tb.w() - 8, Palette.muted(), false);
                }
            } else {
                // Without a title the placeholder is centred vertically in the box.
                centeredClip(g, t.titleName, cx, tb.y() + (tb.h() - 8) / 2, tb.w() - 8, Palette.muted(), false);
            }
        }

        for (int i = 0; i < h.kvY().length && i < t.kvLabel.length; i++) {
            int y = h.kvY()[i];
            TextStyles.label(g, t.kvLabel[i], h.kvX(), y);
            int color = switch (i) {
                case 0 -> data.alignmentColor;            // alignment word in its colour
                case 1 -> data.harvestGift ? 0xFFEFE6CF : 0xFF5D6386;
                default -> data.named ? 0xFFEFE6CF : 0xFF5D6386;
            };
            TextStyles.right(g, t.kvValue[i], h.kvRight(), y, color, true);
        }

    }

    /**
     * A quick-link row: button surface, glyph or texture, title (plus the
     * descriptor outside survival), an optional unclaimed-rewards badge and a
     * trailing arrow whose tint shows hover. Disabled rows dim their content.
     */
    private static void linkRow(GuiGraphics g, CodexMenus.Honour hn, int x, int y, int w, int h,
                                boolean hot, boolean en, boolean survival, int unclaimed) {
        CodexPageArt.button(g, new Rect(x, y, w, h), false,
                !en ? SpriteFamilies.State.DISABLED
                        : hot ? SpriteFamilies.State.HOVER
                        : SpriteFamilies.State.NORMAL);
        float alpha = en ? 1f : .4f;
        // The 16 px glyph is centred vertically; a glyph takes precedence over a texture.
        int gy = y + (h - 16) / 2;
        if (hn.glyph() != null) Draw.sprite(g, hn.glyph(), x + 2, gy, 16, 16, alpha);
        else if (hn.texture() != null) {
            Draw.texture(g, hn.texture(), x + 2, gy, 16, 16, 16, 16,
                    en ? 0xFFFFFFFF : 0x66FFFFFF);
        }
        int ink = en ? 0xFFEFE6CF : 0xFF5D6386;
        // Text starts at x+21 after the glyph and stops short of the arrow drawn at w−7.
        int tw = w - 32;
        // Unclaimed reward count as a badge; the title narrows to make room.
        if (unclaimed > 0) {
            // Counts above 99 show as "99+".
            String n = unclaimed > 99 ? "99+" : String.valueOf(unclaimed);
            int bx = x + w - 23;
            com.chad.tensuragui.client.ui.widget.Badge.claim(g, bx, y + (h - 8) / 2);
            TextStyles.miniRight(g, n, bx - 2, y + (h - 5) / 2f, 0xFFF0CC6E);
            // Example: x 0, w 120, badge at 97, count width 4 → title width 97 − 4 − 4 − 21 = 68.
            tw = bx - 4 - TextStyles.miniWidth(n) - (x + 21);
        }
        if (survival) {
            TextStyles.clipped(g, hn.title(), x + 21, y + (h - 8) / 2f, tw, ink, true);
        } else {
            TextStyles.clipped(g, hn.title(), x + 21, y + 2, tw, ink, true);
            TextStyles.clipped(g, hn.desc(), x + 21, y + 11, tw,
                    en ? Palette.muted() : 0xFF5D6386, false);
        }
        TextStyles.centered(g, RAQUO, x + w - 7, y + (h - 7) / 2f,
                hot ? 0xFFFFF1BF : 0xFFE5BE5E, true);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        // Scroll only inside the identity rows.
        CodexLayouts.Identity id = l.identity();
        // The hit area covers the visible rows and reaches 8 px past rowRight.
        Rect rows = new Rect(id.rowX(), id.rowY0() - 2, id.rowRight() - id.rowX() + 8,
                id.rowsVisible() * id.rowPitch() + 2);
        if (!rows.contains(mx, my)) return false;
        // Each wheel event moves one row whatever its magnitude, with wheel-up going toward the
        // top; the upper bound is applied in the next render.
        rowScroll = Math.max(0, rowScroll - (int) Math.signum(v));
        return true;
    }

    @Override
    public List<Component> tooltip(int mx, int my) {
        // Returning null gives no tooltip; regions are tested in order and the first match wins.
        if (l == null) return null;
        CodexData data = ctx.data();
        CodexLayouts.Identity id = l.identity();

        // Identity rows: label, full value and the mod that set it.
        for (int i = 0; i < id.rowsVisible() && rowScroll + i < data.identity.size(); i++) {
            int y = id.rowY0() + i * id.rowPitch();
            // Same vertical span as the zebra stripe, so hovering anywhere on a stripe picks its
            // row.
            if (mx >= id.rowX() && mx < id.rowRight() && my >= y - 1 && my < y + id.rowPitch() - 1) {
                CodexData.Row row = data.identity.get(rowScroll + i);
                var tip = new java.util.ArrayList<Component>();
                tip.add(row.label().copy().withColor(0xFFF0CC6E));
                tip.add(row.value());
                if (row.source() != null) tip.add(Component.translatable("tensura_gui.tooltip.from_mod",
                        CodexData.modName(row.source())).withColor(Palette.muted()));
                return tip;
            }
        }

        // The EP plate tooltip gives the exact values the plate may have shortened.
        if (id.epPlate().contains(mx, my)) {
            return List.of(Component.translatable("tensura_gui.status.existence_points").withColor(0xFFFB9D22),
                    Component.translatable("tensura_gui.status.ep_exact", Fmt.exact(data.maxEP)),
                    Component.translatable("tensura_gui.status.ep_formula_tip",
                            Fmt.exact(data.max(CodexData.Energy.MP)), Fmt.exact(data.max(CodexData.Energy.AP)))
                            .withColor(Palette.muted()),
                    Component.translatable("tensura_gui.status.base_max_ep_tip",
                            Fmt.exact(data.baseMaxEP)).withColor(Palette.muted()));
        }
        // The medal strip's hit box spans from the first medal to the well's inner right edge, 22
        // px tall.
        if (id.medalY() >= 0 && new Rect(id.medalX0(), id.medalY() - 2,
                id.well().right() - 6 - id.medalX0(), 22).contains(mx, my)) {
            return data.reset.tooltip();
        }

        CodexLayouts.Energies e = l.energies();
        for (int i = 0; i < 4; i++) {
            int y = e.y0() + i * e.pitch();
            // Covers a vital row from its label down to just below its bar, leaving out the
            // sub-line.
            if (mx >= e.x() && mx < e.right() && my >= y - 1 && my < y + e.barDy() + e.barH() + 1) {
                CodexData.Energy en = CodexData.Energy.values()[i];
                var tip = new java.util.ArrayList<Component>();
                tip.add(Component.translatable("tensura_gui.character.vital." + LONG[i]).withColor(VALUE[i]));
                tip.add(Component.literal(Fmt.exactPair(data.cur(en), data.max(en))));
                if (data.regenPerSecond[i] > 0) {
                    tip.add(Component.translatable("tensura_gui.status.regen",
                            Fmt.dec1(data.regenPerSecond[i])).withColor(0xFF6EF0A0));
                }
                return tip;
            }
        }

        for (int i = 0; i < 2; i++) {
            int x = id.awakenX(), y = id.awakenY0() + i * id.awakenPitch();
            // Plate index 0 is the Demon Lord and 1 the hero, as in identity; the name and colour
            // follow a.hero().
            if (mx >= x && mx < x + id.awakenW() && my >= y && my < y + id.awakenH()) {
                CodexData.Awakening a = i == 0 ? data.demonLord : data.hero;
                return List.of(Component.translatable(a.hero() ? "tensura_gui.status.true_hero" : "tensura_gui.status.demon_lord")
                                .copy().withColor(a.hero() ? 0xFFFFD700 : 0xFFC266FF),
                        a.sub());
            }
        }

        CodexLayouts.Honours h = l.honours();
        // Lists every title bonus and attributes the title to Elite Tensura.
        if (data.title != null && h.titleBox().contains(mx, my)) {
            var tip = new java.util.ArrayList<Component>();
            tip.add(Component.literal(data.title.name()).withColor(0xFFE0B8FF));
            for (String b : data.title.bonuses()) tip.add(Component.literal(b));
            tip.add(Component.translatable("tensura_gui.tooltip.from_mod",
                    CodexData.modName("elitetensura")).withColor(Palette.muted()));
            return tip;
        }
        return null;
    }

    /** Uppercases a component's text (root locale). */
    static String upper(Component c) { return c.getString().toUpperCase(java.util.Locale.ROOT); }
}
