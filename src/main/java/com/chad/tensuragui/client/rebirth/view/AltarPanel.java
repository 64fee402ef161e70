package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthProfile;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.layout.WideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.AstralSkin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The altar column: identity, the entity plinth, the stat ledger, the summary
 * line, and the Choose action.
 *
 * The static parts are built once per selection in ensure() and redrawn from
 * display lists.
 */
final class AltarPanel {
    private final RebirthSession session;

    private WideRects r;
    private int builtRev = Integer.MIN_VALUE;
    private String builtFor = "";
    @Nullable
    private WideRects builtRects;

    private DisplayList identity = new DisplayList();
    private DisplayList summary = new DisplayList();
    private boolean pathsOn;
    private int summaryExtra;
    private DisplayList hints = new DisplayList();
    private String hintsFor = "";
    /** Size label under the former-self silhouette on the non-grid face. */
    @Nullable
    private String sizeLine;

    @Nullable
    private String ledgerCaption;
    private float spin;
    private boolean spinning;

    /** Last frame's plinth rect, kept for hit testing between frames. */
    private Rect bodyRect = Rect.EMPTY;

    /** The cell layout computed in ensure(). */
    private List<Ledger.Cell> cells = List.of();

    /** The energy rule's segments, computed once per selection like the cells. */
    private List<EnergyLine.Part> parts = List.of();

    @Nullable
    private Component note;

    private int noteColor;
    private Component chooseLabel = Component.empty();
    private int chooseW;
    @Nullable
    private Component bodyTip;
    private Rect chooseRect = Rect.EMPTY;
    private String enterLabel = "ENTER";

    /** Tooltip of the read-only action plate; null until a read-only session builds it. */
    @Nullable
    private Component readOnlyTip;

    private int readOnlyLabelW;

    AltarPanel(RebirthSession session) {
        this.session = session;
    }

    void setRects(WideRects rects) {
        this.r = rects;
        builtRects = null;
        // Hints are laid out from the rects, so a size change rebuilds them.
        hints = new DisplayList();
    }

    Rect chooseRect() {
        return chooseRect;
    }

    /** Advances the plinth spin while dragging; returns whether it is spinning. */
    boolean spin(double dt) {
        if (!spinning) {
            return false;
        }
        // The angle grows by 1.5 degrees per unit of dt and wraps at 360, so the float stays
        // small.
        spin = (float) ((spin + dt * 1.5) % 360.0);
        return true;
    }

    void endSpin() {
        spinning = false;
    }

    void ensure() {
        RebirthState s = session.state();
        // Cheap early exit: nothing has changed when both the state revision and the rects object
        // are the ones last built for. The rects check is by identity, so passing a new WideRects
        // with equal values still forces a rebuild.
        if (s.rev == builtRev && r == builtRects) {
            return;
        }
        builtRev = s.rev;
        RaceFacts sel = session.selected();
        // Rebuilding for the same race (only the rects changed) shouldn't reset
        // the plinth spin the user already set in motion.
        String key = s.randomSelected ? "#random" : sel == null ? "-" : sel.id();
        // The state revision moved but the race and rects did not, so the built lists still hold
        // and builtRev has already been advanced. Any state that changes without changing the key
        // is not picked up here.
        if (key.equals(builtFor) && r == builtRects) {
            return;
        }
        // The spin resets only on a new key; a rects-only rebuild keeps the current angle.
        if (!key.equals(builtFor)) {
            spin = 0f;
        }
        builtFor = key;
        builtRects = r;

        identity = buildIdentity(sel, r.cx);
        summary = buildSummary(sel, s.randomSelected);
        cells = Ledger.cells(session, sel, Ledger.keys());
        parts = EnergyLine.parts(session, sel, false);
        ledgerCaption = null;
        // The "vs" caption is shown only when the ledger compares real values. It stays hidden for
        // an empty ledger and for a random first cell.
        if (!cells.isEmpty() && !cells.get(0).random()) {
            ledgerCaption = RebirthText.str("ledger.vs").toUpperCase(Locale.ROOT);
        }

        MenuMode mode = session.catalog().mode();
        note = null;
        if (mode == MenuMode.MAGIC) {
            note = RebirthText.tr("note.magic");
            noteColor = 0xFF8FF3FF;
        } else if (sel != null && sel.insect()) {
            note = RebirthText.tr("note.insect");
            noteColor = 0xFFFFC24D;
        }

        if (session.readOnly()) {
            chooseLabel = RebirthText.tr("browse.button");
            readOnlyTip = RebirthText.tr("browse.tip");
            readOnlyLabelW = TextStyles.width(chooseLabel);
        } else {
            chooseLabel = sel != null ? RebirthText.tr("choose", sel.name()) : RebirthText.tr("choose.random");
        }
        // The plate width comes from the label's ink, and the rect derives from it. Both must be
        // recomputed after chooseLabel changes, which is why they follow the label branch.
        chooseW = r.chooseW(RebirthDraw.ink(chooseLabel));
        chooseRect = r.choose(chooseW);
        enterLabel = RebirthText.str("keycap.enter");

        sizeLine = null;
        if (sel != null) {
            // The percentage is the preview height relative to the base body. For example, a 90 px
            // preview over a 60 px base gives 150. The max(1, …) guard keeps a zero base from
            // dividing by zero.
            int scale = Math.round(100f * EntityPreview.heightPx(sel, r.base) / Math.max(1, r.base));
            String nm = sel.name();
            // The article rule checks only the first letter against English vowels. An empty name
            // falls back to "a".
            String article = nm.isEmpty() ? "a" : "aeiouAEIOU".indexOf(nm.charAt(0)) >= 0 ? "an" : "a";
            bodyTip = RebirthText.tr("body.tip", article, nm, scale).append("\n").append(RebirthText.tr("body.drag"));
            if (EntityPreview.showFormerSelf(sel, r.base)) {
                sizeLine = RebirthText.str("former_self.size", scale).toUpperCase(Locale.ROOT);
            }
        } else {
            bodyTip = null;
        }

        if (r.g) {
            // The hints row is keyed by what it shows, so it is only rebuilt
            // when that changes.
            boolean canPaths = sel != null && pathsOn;
            boolean canBranch = sel != null && session.finalPosition(sel) != null;
            // The note text is part of the key, so a change of mode or of insect flag rebuilds the
            // row. The same happens when hints was cleared by setRects and is empty.
            String hintsKey = (canPaths ? "p" : "-") + (canBranch ? "f" : "-")
                    + (note == null ? "" : note.getString());
            if (hints.isEmpty() || !hintsKey.equals(hintsFor)) {
                hintsFor = hintsKey;
                hints = buildHints(canPaths, canBranch);
            }
        }
    }

    private DisplayList buildIdentity(@Nullable RaceFacts sel, int cx) {
        DisplayList dl = new DisplayList();
        int y = r.nameTop;

        if (sel != null) {
            String nm = sel.name().toUpperCase(Locale.ROOT);
            int ns = RebirthDraw.fitTracked(nm, r.aw - 20, r.nameSize, 1.0f);
            float nx = Math.round(cx - RebirthDraw.trackedWidth(nm, ns, 1.0f) / 2f);
            dl.heading(nx, y + (r.nameSize - ns) * 0.5f, nm, ns, 0xFFF3CF6A, 1.0f);

            DifficultyInfo d = sel.difficulty();
            AlignmentInfo a = sel.alignment() != null ? sel.alignment() : AlignmentInfo.MORTAL;
            Component[] parts = {
                    d.label(),
                    Component.literal(" · "),
                    RebirthText.tr("nature." + a.id),
                    Component.literal(" · "),
                    sel.modName()
            };
            int[] cols = {d.color, 0xFF9CA4CB, a.color, 0xFF9CA4CB, 0xFF9CA4CB};
            // Room for the four pips before the text.
            int bw = 20;
            for (Component part : parts) {
                bw += RebirthDraw.font().width(part);
            }
            // Round, or the pip squares land on fractional pixels.
            float bx = Math.round(cx - bw / 2f);
            // Grid face: a row of badges. Otherwise: difficulty pips and a
            // coloured text line.
            float ty = r.taglineY;
            boolean u = dl.beginGroup();
            if (r.g) {
                // Any mod name containing "reincarnated" is shown as just "Reincarnated".
                String mod = sel.modName().getString();
                // The match is case-insensitive, so any mod name containing the word collapses to
                // the same badge text.
                if (mod.toLowerCase(Locale.ROOT).contains("reincarnated")) {
                    mod = "Reincarnated";
                }
                String[] badges = {
                        d.label().getString(),
                        RebirthText.str("nature." + a.id),
                        mod
                };
                int[] badgeCols = {d.color, 0xFF5BCFEB, 0xFFC290F0};
                // The starting 12 is the two 6 px gaps added after the first and second badges.
                // The loop also adds 6 after the third, but nothing follows it.
                int bTotal = 12;
                for (String b : badges) {
                    bTotal += DisplayList.badgeWidth(b);
                }
                float bxp = cx - bTotal / 2f;
                for (int i = 0; i < badges.length; i++) {
                    bxp += dl.badge(bxp, ty, 18, badges[i], badgeCols[i], true) + 6;
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    // Pips at index d.pips and above are drawn in the dim track colour, so a
                    // difficulty lights 0 to 4 of them.
                    int on = i < d.pips ? d.color : 0xFF2A3266;
                    dl.fill(bx + i * 4.5f, ty + 2.5f, 3, 3, on);
                }
                float tx = bx + 20;
                for (int i = 0; i < parts.length; i++) {
                    dl.text(tx, ty, parts[i], cols[i], true);
                    tx += RebirthDraw.font().width(parts[i]);
                }
            }
            dl.endGroup(u);

            // The epithet: in the bundled epithet font on the grid face, in
            // italics otherwise.
            if (r.epithet && sel.epithet() != null && !sel.epithet().getString().isBlank()) {
                String ep = RebirthDraw.fit(sel.epithet().getString(), r.aw - 20);
                dl.textCentered(cx, r.epithetY,
                        r.g
                                ? Component.literal(ep).withStyle(s -> s.withFont(
                                        ResourceLocation.fromNamespaceAndPath("tensura_gui", "epithet")))
                                : DisplayList.italic(Component.literal(ep)),
                        Palette.withAlpha(0xFFB9C2E8, 0.9f), true);
            }
        } else {
            String nm = RebirthText.str("world.decides").toUpperCase(Locale.ROOT);
            int ns = RebirthDraw.fitTracked(nm, r.aw - 20, r.nameSize, 1.0f);
            float nx = Math.round(cx - RebirthDraw.trackedWidth(nm, ns, 1.0f) / 2f);
            dl.heading(nx, y + (r.nameSize - ns) * 0.5f, nm, ns, 0xFF8FF3FF, 1.0f);
            dl.textCentered(cx, y + r.nameSize + 4,
                    RebirthText.tr("world.decides.sub", session.catalog().randomPoolSize()), 0xFF9CA4CB, true);
        }
        return dl;
    }

    private DisplayList buildSummary(@Nullable RaceFacts sel, boolean fate) {
        DisplayList dl = new DisplayList();
        // pathsOn and summaryExtra are reset on every build, so a summary that returns early never
        // keeps the previous race's values.
        pathsOn = false;
        summaryExtra = 0;
        Rect band = r.summary;
        if (band.isEmpty()) {
            return dl;
        }

        if (sel == null) {
            if (fate) {
                buildFog(dl);
            }
            return dl;
        }

        RaceGraph g = session.defaultGraphOf(sel);
        // A graph with zero forms or no finals is treated as "no routes", just like a missing
        // graph, but with a different message.
        if (g == null || g.forms == 0 || g.finals.isEmpty()) {
            // No graph, or no routes from this race: say so in up to two lines.
            List<String> lines = RebirthDraw.wrap(
                    g == null ? RebirthText.tr("voice.paths_error").getString() : RebirthText.tr("sky.none").getString(),
                    band.w());
            // At most two lines are shown. If the message wraps further, the second line gets an
            // ellipsis and is refitted to the band.
            int show = Math.min(2, lines.size());
            for (int i = 0; i < show; i++) {
                String s = i == show - 1 && lines.size() > show
                        ? RebirthDraw.fit(lines.get(i) + "…", band.w())
                        : lines.get(i);
                dl.textCentered(r.cx, band.y() + 1 + i * 10, Component.literal(s), 0xFF9CA4CB, true);
            }
            // summaryExtra is 0 for one line and 10 for two, and it pushes the pillar down by that
            // much in render.
            summaryExtra = (show - 1) * 10;
            return dl;
        }

        pathsOn = true;

        // Title and stats centered as a group around the midline.
        String title = RebirthText.str("sky.title").toUpperCase(Locale.ROOT);
        String forms = RebirthText.pluralStr("sky.forms", g.allForms, g.allForms).toUpperCase(Locale.ROOT);
        String stats = forms + " · " + RebirthText.pluralStr("sky.steps", g.allRanks, g.allRanks)
                .toUpperCase(Locale.ROOT);
        // Awakenings join the line if room remains.
        String awakenings = RebirthText.pluralStr("sky.awakenings", g.awakenings, g.awakenings)
                .toUpperCase(Locale.ROOT);
        String full = stats + " · " + awakenings;
        int lead = RebirthDraw.miniInk(title) + 4;
        int room = band.w() - lead;
        // Drop whole segments from the tail rather than clipping the line mid-number.
        String statLine = RebirthDraw.miniInk(full) <= room ? full
                : RebirthDraw.miniInk(stats) <= room ? stats : forms;
        int total = lead + RebirthDraw.miniInk(statLine);
        // The line is clamped to the band's left edge so that a line wider than the band does not
        // start left of it.
        float tx = Math.max(band.x(), Math.round(r.cx - total / 2f));
        int ty = band.y();
        dl.mini(tx, ty + 3, title, 0xFFF0CC6E);
        float sx = tx + lead;
        dl.mini(sx, ty + 3, statLine, 0xFF9CA4CB);
        // The awakening tooltip hot area is added only when the full line fits and at least one
        // awakening exists. It is measured from the line's right end.
        if (statLine.equals(full) && g.awakenings > 0) {
            float bx = sx + RebirthDraw.miniInk(full) - RebirthDraw.miniInk(awakenings);
            // A pixel of slack either side of the word.
            dl.hot(bx - 1, ty + 1, RebirthDraw.miniInk(awakenings) + 2, 9, 1,
                    RebirthText.tr("jargon.awaken"), null, null);
        }
        return dl;
    }

    /** The random card's catalog preview, as small heads behind a readable title. */
    private void buildFog(DisplayList dl) {
        int pool = session.catalog().randomPoolSize();
        dl.miniCentered(r.cx, r.summary.y() + 3,
                RebirthText.str("sky.fate", pool).toUpperCase(Locale.ROOT), 0xFF8FF3FF);
        Rect band = r.fogBand;
        List<RaceFacts> fates = session.catalog().random().races();
        int cellW = 22, cell = 16, gap = 4;
        // At least four columns are kept even in a narrow band, so heads may overrun it.
        int cols = Math.max(4, (band.w() - 16) / cellW);
        int maxRows = Math.max(1, band.h() / (cell + gap));
        // When every race fits, show them all; only reserve the last slot for "+n"
        // once the roster actually overflows the band.
        int capacity = cols * maxRows;
        // On overflow the last slot is given to the "+n" label. For example, 4 cols × 2 rows with
        // 12 races shows 7 heads and "+5".
        int show = fates.size() <= capacity ? fates.size() : capacity - 1;
        int slots = show < fates.size() ? show + 1 : show;
        // Center the final row of race heads rather than leaving a dead cell at its end.
        int lastRow = (Math.max(1, slots) - 1) / cols;
        int tail = slots - lastRow * cols;
        int originX = band.x() + Math.round((band.w() - cols * cellW) / 2f) + 3;
        int originY = band.y() + 4;
        for (int i = 0; i < show; i++) {
            RaceFacts f = fates.get(i);
            int row = i / cols;
            // Only the last row is shifted, by half a cell for each empty cell. For example, 8
            // columns with a tail of 3 shift it 5 × 11 = 55 px.
            int x = originX + (row == lastRow ? (cols - tail) * (cellW / 2) : 0) + (i % cols) * cellW;
            int cy = originY + row * (cell + gap);
            dl.racePortrait(f.id(), f.family(), x, cy, cell, 0.55f);
            dl.hot(x, cy, cell, cell, 1, Component.literal(f.name()), null, null);
        }
        if (show < fates.size()) {
            int row = show / cols;
            // This uses the same slot arithmetic as the head loop, treating the label as slot
            // index `show` and centering it within its cell.
            float cx2 = originX + (row == lastRow ? (cols - tail) * (cellW / 2f) : 0) + (show % cols) * (float) cellW + cell / 2f;
            dl.miniCentered(cx2, originY + row * (cell + gap) + 5, "+" + (fates.size() - show), 0xFF9CA4CB);
        }
    }

    private DisplayList buildHints(boolean canPaths, boolean canBranch) {
        DisplayList dl = new DisplayList();
        if (r.g) {
            // Grid face: arrow buttons and labels on the left, the note centered
            // between them and the Choose plate.
            int ky = r.keyHintsY - 5;
            dl.hot(22, ky, 19, 21, 4, "prev", null, null);
            dl.hot(47, ky, 19, 21, 4, "next", null, null);
            dl.text(74.0F, ky + 7, "Browse", 0xFFB9D4E5, false);
            if (session.readOnly()) {
                dl.hot(121, ky, 31, 21, 4, "back", null, null);
                dl.text(160.0F, ky + 7, "Back", 0xFFB9D4E5, false);
            }
            if (note != null) {
                // The note, wrapped to at most two lines.
                int noteX = (session.readOnly() ? 160 + RebirthDraw.ink("Back") : 74 + RebirthDraw.ink("Browse")) + 16;
                int noteRight = chooseRect.x() - 16;
                List<String> nl = RebirthDraw.wrap(note.getString(), noteRight - noteX);
                int ns = Math.min(2, nl.size());
                int nstep = TextStyles.lineStep();
                // The one or two note lines are centred vertically on the Choose plate, not on the
                // hint row.
                float ny0 = chooseRect.y() + (chooseRect.h() - ns * nstep) / 2.0f;
                for (int i = 0; i < ns; i++) {
                    String ln = i == ns - 1 && nl.size() > ns
                            ? RebirthDraw.fit(nl.get(i) + "…", noteRight - noteX) : nl.get(i);
                    dl.text(Math.round((noteX + noteRight - RebirthDraw.ink(ln)) / 2f),
                            TextStyles.centerY(ny0 + i * nstep, nstep), ln, noteColor, true);
                }
            }
            return dl;
        }
        List<String[]> parts = new ArrayList<>(5);
        parts.add(new String[] {"keycap.up", "keycap.down", "hint.race"});
        if (canBranch) parts.add(new String[] {"keycap.left", "keycap.right", "hint.final"});
        parts.add(new String[] {"keycap.ctrlp", null, "hint.paths"});
        parts.add(new String[] {"keycap.ctrlr", null, "hint.random"});
        parts.add(new String[] {"keycap.ctrlf", null, "hint.search"});
        // Each part's width is cached for the draw pass below.
        int[] widths = new int[parts.size()];
        int total = hintsWidth(parts, widths);
        // Drop the final-form hint when the row would overflow the column.
        if (canBranch && total > r.aw - 16) {
            // Index 1 is the final-form entry only because it is added second, and only when
            // canBranch is true. The guard on canBranch keeps this from removing the paths hint
            // instead.
            parts.remove(1); // hint.final
            widths = new int[parts.size()];
            total = hintsWidth(parts, widths);
        }
        float hx = Math.round(r.cx - total / 2f);
        int hy = r.keyHintsY;
        for (int i = 0; i < parts.size(); i++) {
            String[] p = parts.get(i);
            String a = RebirthText.str(p[0]);
            String b = p[1] == null ? null : RebirthText.str(p[1]);
            String action = RebirthText.str(p[2]).toUpperCase(java.util.Locale.ROOT);
            // The paths hint is dimmed when there are no paths to show.
            boolean off = !canPaths && "hint.paths".equals(p[2]);
            float alpha = off ? 0.4f : 1.0f;
            boolean u = dl.beginGroup();
            dl.keycap(hx, hy, a, alpha);
            float kx = hx + RebirthDraw.keycapWidth(a) + 2;
            if (b != null) {
                dl.keycap(kx, hy, b, alpha);
                kx += RebirthDraw.keycapWidth(b) + 2;
            }
            dl.mini(kx + 1, hy + 1, action, off ? 0xFF5D6386 : 0xFF9CA4CB);
            dl.endGroup(u);
            // The 10 px gap must match the spacing assumed in hintsWidth, or the centering drifts.
            hx += widths[i] + 10f;
        }
        return dl;
    }

    /**
     * Total pixel width of the hint row, and its pieces' widths returned via
     * the passed-in array, so the caller can lay out the draw pass without
     * re-measuring the same strings.
     */
    private static int hintsWidth(List<String[]> parts, int[] widths) {
        int hw = 0;
        for (int i = 0; i < parts.size(); i++) {
            String[] p = parts.get(i);
            String a = RebirthText.str(p[0]);
            String b = p[1] == null ? null : RebirthText.str(p[1]);
            String action = RebirthText.str(p[2]).toUpperCase(java.util.Locale.ROOT);
            widths[i] = RebirthDraw.keycapWidth(a)
                    + (b != null ? RebirthDraw.keycapWidth(b) + 2 : 0) + 3 + RebirthDraw.miniInk(action);
            hw += widths[i] + 10;
        }
        // Removing the trailing gap means n parts have only n−1 gaps. An empty list would yield
        // −10, but buildHints always passes at least four parts.
        return hw - 10;
    }

    void render(GuiGraphics g, Overlays ov, Hotspots hs, int mx, int my, float pt, float mt) {
        ensure();
        RebirthState s = session.state();
        long now = session.now();
        RaceFacts sel = session.selected();
        int cx = r.cx;

        // The voice strip is drawn on the non-grid face only.
        if (!r.g) {
            session.voice().drawStrip(g, r.strip);
            Component tip = session.voice().stripTip();
            if (tip != null) hs.add(r.strip.x(), r.strip.y(), r.strip.w(), 12, 1, tip);
        }

        RebirthProfile.mark(4);
        // The identity block fades in with the selection, capped by the modal's own reveal.
        float reveal = Math.min(Motion.out(Motion.progress(s.selectedAt, 90)), mt);
        identity.draw(g, ov, 0, 0, reveal, null);
        RebirthProfile.mark(5);
        // The summary is only drawn on the non-grid face; its hotspots register on both.
        if (!r.g) {
            summary.draw(g, ov, 0, 0, reveal, null);
        }
        // Hot areas register even on the grid face, where the summary is not drawn, so its
        // tooltips stay live there.
        summary.registerHots(hs, 0, 0, null);
        RebirthProfile.mark(6);

        // The scene is passed reveal 0, and the rings are drawn at that value here.
        drawScene(g, ov, hs, cx, r.pillarTop + summaryExtra,
                Math.min(168f, r.aw / 2f - 12f), sel, mx, my, 0, pt, now);
        RebirthProfile.mark(7);

        if (r.g) {
            Ledger.drawTiles(g, ov, cells, r.ledgerX, r.ledgerW, r.ruleTop,
                    r.ruleBottom - r.ruleTop, mx, my, reveal);
            Ledger.hotsTiles(hs, cells, r.ledgerX, r.ledgerW, r.ruleTop,
                    r.ruleBottom - r.ruleTop);
        } else {
            // The plate frames both the ledger and the energy line below it.
            AstralSkin.frame(g, r.ledgerX, r.ruleTop, r.ledgerW,
                    r.energyRuleBottom - r.ruleTop, false, false);
            Ledger.draw(g, ov, cells, r.ledgerX, r.ledgerW, r.ruleTop, r.ruleBottom,
                    r.labelY, r.valueY, false, reveal, ledgerCaption);
            Ledger.hots(hs, cells, r.ledgerX, r.ledgerW, r.ruleTop, r.ruleBottom);
        }

        if (!r.g) {
            EnergyLine.drawCells(g, ov, parts, r.ledgerX, r.ledgerW,
                    r.ruleBottom, r.energyRuleBottom, reveal);
        }

        if (!r.g) {
            EnergyLine.hotsCells(hs, parts, r.ledgerX, r.ledgerW,
                    r.ruleBottom, r.energyRuleBottom);
        }

        if (r.g) {
            hints.draw(g, ov, 0, 0, 1.0f, null);
            hints.registerHots(hs, 0, 0, null);
            // iconButton paints the tile; chevron or ESC paints the glyph.
            for (Hotspots.Spot h : hints.hots()) {
                if (ov.hides(h.x, h.y, h.w, h.h)) continue;
                boolean hov = h.contains(mx, my);
                AstralSkin.iconButton(g, h.x, h.y, h.w, h.h, hov, true, 1.0f);
                if ("back".equals(h.a)) {
                    TextStyles.draw(g, "ESC", h.x + 6.0f, h.y + 7, 0xFFE2F0FA, false);
                } else {
                    AstralSkin.chevron(g, h.x + 6.0f, h.y + 8, "prev".equals(h.a));
                }
            }
        }

        Rect b = chooseRect;
        if (session.readOnly()) {
            if (!ov.hides(b.x(), b.y(), b.w(), b.h())) {
                readOnlyPlate(g, b);
            }
            if (readOnlyTip != null) {
                hs.add(b.x(), b.y(), b.w(), b.h(), 1, readOnlyTip);
            }
            // Read-only sessions stop here: no Choose button, glow or Enter keycap is drawn.
            return;
        }
        // The random card needs a non-empty pool. A real race needs a selection, and any search
        // with no matches overrides both.
        boolean enabled = (s.randomSelected ? session.catalog().randomPoolSize() > 0 : sel != null)
                // A search with no matches disables it like an incomplete race.
                && !session.searchHasNoMatch();
        if (r.g) {
            AltarScene.chooseGlow(g, b.x() + b.w() / 2, b.y() + b.h() / 2);
        }
        RebirthDraw.button(g, ov, b.x(), b.y(), b.w(), b.h(),
                chooseLabel, true, enabled && b.contains(mx, my), !enabled,
                "choose".equals(s.focusKey));
        // The Enter keycap beside the plate, on the non-grid face only.
        if (!ov.hides(b.x(), b.y(), b.w(), b.h()) && !r.g) {
            RebirthDraw.keycap(g, enterLabel, r.enterKeycapX(chooseW), r.enterKeycapY());
        }
    }

    /**
     * Read-only action plate: an unpressed control with a lock at its left
     * edge and the label centered on the plate, kept clear of the lock.
     */
    private void readOnlyPlate(GuiGraphics g, Rect b) {
        AstralSkin.control(g, b.x(), b.y(), b.w(), b.h(), false, false, false);
        int ls = Math.min(13, b.h() - 4);
        Draw.sprite(g, Sprites.Icon.LOCK, b.x() + 2, b.y() + (b.h() - ls) / 2, ls, ls);
        float lx = Math.max(b.x() + (b.w() - readOnlyLabelW) / 2f, b.x() + 3 + ls);
        TextStyles.draw(g, chooseLabel, lx, b.y() + (b.h() - 7) / 2f, 0xFF9CA4CB, false);
    }

    private static final int READ_ONLY_INK = Palette.mix(0xFF2A1A04, 0xFF1A1408, 0.55f);

    /** Tilt of the arcane seal; steeper on the grid face. */
    private float sealTilt() {
        return r.g ? AltarScene.TILT_GRAND : AltarScene.TILT;
    }

    /** Body height the arcane rings are sized to: the preview height, or the base. */
    private float sceneBodyH() {
        return r.g ? r.previewHeight() : r.base;
    }

    private void drawScene(GuiGraphics g, Overlays ov, Hotspots hs, int cx, int pillarY, float baseW,
                           @Nullable RaceFacts sel, int mx, int my, float reveal, float pt, long now) {
        RebirthState s = session.state();
        // The pedestal value falls from 1 to 0 over 200 ms after the selection changes.
        float pedestal = 1 - Motion.progress(s.selectedAt, 200);
        float tilt = sealTilt();
        float cageH = sceneBodyH();

        // The grid face draws no pillar.
        if (!r.g) {
            AltarScene.pillar(g, cx, pillarY, r.feet, pedestal, now);
        }
        AltarScene.arcaneBack(g, cx, r.feet, baseW, tilt, cageH, reveal, pt);

        if (sel == null) {
            // No selection: the former self with the random sigil over it.
            bodyRect = Rect.EMPTY;
            AltarScene.formerSelf(g, ov, cx, r.feet, r.base, 1.0f, true);
            AltarScene.randomSigil(g, cx, r.feet - r.base * 0.75f, 48, now);
            AltarScene.arcaneFront(g, cx, r.feet, baseW, tilt, cageH, reveal, pt);
            return;
        }

        if (!r.g && EntityPreview.showFormerSelf(sel, r.base)) {
            AltarScene.formerSelf(g, ov, cx, r.feet, r.base, 1.0f, true, sizeLine);
        }
        int previewH = r.g ? r.previewHeight() : EntityPreview.heightPx(sel, r.base);
        float pose = Motion.progress(s.selectedAt, 120);
        RebirthProfile.mark(7);
        EntityPreview.draw(g, session.player(), cx, r.feet, r.base, previewH, mx, my, pose, spin);
        RebirthProfile.mark(8);
        AltarScene.arcaneFront(g, cx, r.feet, baseW, tilt, cageH, reveal, pt);
        // The hit box is at least 24 px on each side, so tiny previews stay clickable. Its width
        // is half the preview height.
        int hitW = Math.max(24, Math.round(previewH / 2f));
        bodyRect = new Rect(cx - hitW / 2, r.feet - Math.max(previewH, 24), hitW, Math.max(previewH, 24));
        if (bodyTip != null) {
            hs.add(bodyRect.x(), bodyRect.y(), bodyRect.w(), bodyRect.h(), 7, bodyTip);
        }
    }

    /**
     * Draws the altar column recentered on cx while the view changes, lowered
     * as the change progresses; sway is the width available to it.
     */
    void renderMoved(GuiGraphics g, Overlays ov, int mx, int my, int cx, int sway, float blend) {
        ensure();
        long now = session.now();
        RaceFacts sel = session.selected();
        int rest = r.cx;
        int feetY = r.feet;
        // The column lowers as the view change progresses.
        RebirthState s = session.state();
        // Once the view is DONE, the offset is held at its full value instead of being replayed
        // from viewChangedAt.
        float off = (s.view == RebirthState.View.DONE ? 1.0f
                        : Motion.out(Motion.progress(s.viewChangedAt, 220)))
                * Math.max(0, r.reg.bottom() - r.ruleBottom);
        // The feet drop by only a third of the offset, while the ledger below moves by the full
        // amount.
        feetY += Math.round(off / 3);
        identity.draw(g, ov, cx - rest, 0, 1.0f, null);
        // The pillar top shifts by the same amount as the feet, so the pillar keeps its resting
        // height.
        AltarScene.pillar(g, cx, r.pillarTop + feetY - r.feet, feetY, 0.0f, now);
        // The rings are clamped by the width available during the move as well as by the column.
        float baseW = Math.min(Math.min(168f, r.aw / 2f - 12f), sway / 2f - 12f);
        float tilt = sealTilt();
        float cageH = sceneBodyH();
        AltarScene.arcaneBack(g, cx, feetY, baseW, tilt, cageH, blend, 1.0f);
        if (sel != null) {
            if (!r.g && EntityPreview.showFormerSelf(sel, r.base)) {
                AltarScene.formerSelf(g, ov, cx, feetY, r.base, 1.0f, false);
            }
            EntityPreview.draw(g, session.player(), cx, feetY, r.base,
                    r.g ? r.previewHeight() : EntityPreview.heightPx(sel, r.base), mx, my, 1.0f, spin);
        } else {
            AltarScene.formerSelf(g, ov, cx, feetY, r.base, 1.0f, false);
            AltarScene.randomSigil(g, cx, feetY - r.base * 0.75f, 48, now);
        }
        AltarScene.arcaneFront(g, cx, feetY, baseW, tilt, cageH, blend, 1.0f);
        // The ledger moves with the column, drawn through the tile painter.
        float moveW = Math.min(r.ledgerW, sway);
        // Passing −1 for the mouse position keeps any tile from showing as hovered while the
        // column is moving.
        Ledger.drawTiles(g, ov, cells, Math.round(cx - moveW / 2f), moveW,
                Math.round(r.ruleTop + off), r.ruleBottom - r.ruleTop, -1, -1, 1.0f);
    }

    /** Left click: the Choose plate opens the confirm, the body starts a drag spin. */
    boolean mouseClicked(double x, double y, int button) {
        if (button != 0) {
            return false;
        }
        // The Choose plate is tested before the body, so a click where they overlap confirms
        // rather than spins. The rects are the ones from the last build and frame.
        if (chooseRect.contains(x, y)) {
            session.openConfirm();
            return true;
        }
        // bodyRect comes from the last drawn frame. It is empty with no selection and before the
        // first render.
        if (bodyRect.contains(x, y)) {
            spinning = true;
            return true;
        }
        return false;
    }
}
