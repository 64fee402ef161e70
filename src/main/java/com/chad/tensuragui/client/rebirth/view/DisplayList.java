package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.art.AstralIcons;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthEmblems;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.art.VoxelPortraits;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SmoothTex;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextCache;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.AstralSkin;
import com.chad.tensuragui.client.ui.widget.Keycap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * A retained list of draw operations, groups and hotspots. Builder calls record ops;
 * {@link #draw} replays them, batching consecutive fills/discs/rings into one geometry
 * flush.
 *
 * <p><b>Painter's order is call order: ops and hotspots append in the order the builder
 * emits them.</b>
 */
public final class DisplayList {

    private static final byte FILL = 0;
    private static final byte TEXT = 1;
    private static final byte MINI = 2;
    private static final byte SPRITE = 3;
    private static final byte TEX = 4;
    private static final byte EMBLEM = 5;
    private static final byte ICON = 6;
    private static final byte KEYCAP = 7;
    private static final byte HEADING = 8;
    private static final byte CLIPTEXT = 9;
    private static final byte RICH = 10;
    private static final byte DISC = 11;
    private static final byte RING = 12;
    private static final byte FRAME = 13;
    private static final byte PORTRAIT = 14;
    private static final byte SECTION_FRAME = 15;
    private static final byte CHEVRON = 16;
    private static final byte ASTRAL_ICON = 17;
    private static final byte RACE_PORTRAIT = 18;

    private static final class Op {
        byte type;
        float x;
        float y;
        float w; // extent width · DISC: radius · RING: first radius
        float h;
        int color;
        boolean shadow; // TEXT/CLIPTEXT/RICH shadow · FRAME/CHEVRON style flag
        boolean overlayExempt; // drawn even when an overlay hides its group or rect
        int group = -1; // owning group index, or -1
        @Nullable
        Component comp;
        @Nullable
        FormattedCharSequence seq; // visual-order text, built once at record time
        @Nullable
        Sprite sprite;
        @Nullable
        SmoothTex tex;
        @Nullable
        RebirthFamily family;
        @Nullable
        ResourceLocation icon;
        @Nullable
        String str;
        int size;
        /** EMBLEM/ICON/KEYCAP/RACE_PORTRAIT: alpha multiplier · HEADING: tracking · CLIPTEXT: clip width. */
        float extra;
        @Nullable
        Component[] runs; // RICH: fragments at cumulative x offsets
        @Nullable
        int[] runColors;
        @Nullable
        float[] runX;
        boolean needClip; // CLIPTEXT: text is wider than the clip width
        @Nullable
        TextCache.Slot slot; // text cache slot (lazy)
        @Nullable
        TextCache.Slot[] slots; // RICH/HEADING per-part cache slots (lazy)
        @Nullable
        RebirthDraw.Tracked tracked; // HEADING: per-letter layout memo (lazy)

        TextCache.Slot slot() {
            if (this.slot == null) this.slot = new TextCache.Slot();
            return this.slot;
        }

        TextCache.Slot slot(int i, int n) {
            if (this.slots == null) {
                this.slots = new TextCache.Slot[n];
                for (int k = 0; k < n; k++) this.slots[k] = new TextCache.Slot();
            }
            return this.slots[i];
        }
    }

    private final List<Op> ops = new ArrayList<>();
    private final List<float[]> groups = new ArrayList<>();
    private int curGroup = -1;
    private boolean[] groupHidden = new boolean[0];
    private final List<Hotspots.Spot> hots = new ArrayList<>();

    public float height;
    public float width;

    public static final int BADGE_PAD = 9;
    public static final int TILE_PAD = 8;

    public boolean isEmpty() {
        return this.ops.isEmpty();
    }

    public int size() {
        return this.ops.size();
    }

    /** Resolves every icon op's texture ahead of drawing. */
    void warmTextures() {
        final TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (final Op op : this.ops) {
            // Only icon ops refer to a texture by location; other ops carry their own art.
            if (op.type == ICON && op.icon != null) tm.getTexture(op.icon);
        }
    }

    // ------------------------------------------------- group wrapping

    /**
     * Open a group: op extents accumulate into its bounding box until {@link #endGroup},
     * and {@link #draw} hides the group's ops together when an overlay covers that box.
     * Returns whether it opened the group (false when one is already open — nested calls
     * join the outer group).
     */
    public boolean beginGroup() {
        // Groups do not nest. An inner call returns false, and its endGroup(false) leaves the
        // outer group open, so all ops count toward the outer box.
        if (this.curGroup >= 0) return false;
        this.curGroup = this.groups.size();
        // [x0,y0,x1,y1], empty until the first op widens it
        this.groups.add(new float[] { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE });
        return true;
    }

    public void endGroup(final boolean outermost) {
        if (outermost) this.curGroup = -1;
    }

    private void push(final Op op) {
        if (this.curGroup >= 0) {
            op.group = this.curGroup;
            final float[] b = this.groups.get(this.curGroup);
            final float x0, y0, x1, y1;
            // Discs and rings store a centre and radii, so their bounds grow by the radius on
            // every side. A ring uses the larger of its two radii in case they are passed swapped.
            if (op.type == DISC || op.type == RING) {
                final float r = op.type == DISC ? op.w : Math.max(op.w, op.h);
                x0 = op.x - r;
                y0 = op.y - r;
                x1 = op.x + r;
                y1 = op.y + r;
            } else {
                x0 = op.x;
                // Mini text is drawn two pixels above its y and judged one pixel higher when
                // testing overlays, so its group box starts one row up to match.
                y0 = op.type == MINI ? op.y - 1 : op.y; // mini draws one row high
                x1 = op.x + op.w;
                y1 = y0 + op.h;
            }
            b[0] = Math.min(b[0], x0);
            b[1] = Math.min(b[1], y0);
            b[2] = Math.max(b[2], x1);
            b[3] = Math.max(b[3], y1);
        }
        this.ops.add(op);
    }

    /** A solid fill; skipped when empty or fully transparent. */
    public DisplayList fill(final float x, final float y, final float w, final float h, final int color) {
        // An unsigned shift reads the alpha byte. For example, 0x00FFFFFF gives 0 and is dropped,
        // while 0x80000000 gives 128 and is kept.
        if (w <= 0 || h <= 0 || (color >>> 24) == 0) return this;
        final Op op = new Op();
        op.type = FILL;
        op.x = x;
        op.y = y;
        op.w = w;
        op.h = h;
        op.color = color;
        push(op);
        return this;
    }

    /** A rectangle outline {@code t} thick — four fills. */
    public DisplayList outline(final float x, final float y, final float w, final float h, final float t,
            final int color) {
        fill(x, y, w, t, color);
        fill(x, y + h - t, w, t, color);
        // The side bars start below the top bar and are 2t shorter, so corners are not filled
        // twice. For example, h 10 with t 1 gives sides of height 8.
        fill(x, y + t, t, h - 2 * t, color);
        fill(x + w - t, y + t, t, h - 2 * t, color);
        return this;
    }

    /** A dashed rectangle outline, as fill segments. */
    public DisplayList dashed(final float x, final float y, final float w, final float h, final float t,
            final float seg, final float gap, final int color) {
        // Each dash is clamped to the edge. With w 10, seg 4 and gap 2, the dashes run 0–4 and
        // 6–10, and the last one is cut to 4 wide.
        for (float dx = 0; dx < w; dx += seg + gap) {
            final float xe = Math.min(w, dx + seg);
            fill(x + dx, y, xe - dx, t, color);
            fill(x + dx, y + h - t, xe - dx, t, color);
        }
        for (float dy = 0; dy < h; dy += seg + gap) {
            final float ye = Math.min(h, dy + seg);
            fill(x, y + dy, t, ye - dy, color);
            fill(x + w - t, y + dy, t, ye - dy, color);
        }
        return this;
    }

    /** Text. Returns the pixel advance less the trailing pixel. */
    public int text(final float x, final float y, final Component comp, final int color, final boolean shadow) {
        final Op op = new Op();
        op.type = TEXT;
        op.x = x;
        op.y = y;
        op.comp = comp;
        op.seq = comp.getVisualOrderText();
        op.w = RebirthDraw.font().width(comp);
        op.h = 9;
        op.color = color;
        op.shadow = shadow;
        push(op);
        // The advance includes one trailing pixel, which is subtracted. It is floored at 0 so
        // empty text returns 0 rather than -1.
        return Math.max(0, (int) op.w - 1);
    }

    public int text(final float x, final float y, final String s, final int color, final boolean shadow) {
        return text(x, y, Component.literal(s), color, shadow);
    }

    /** Centered on its ink at {@code cx}. */
    public int textCentered(final float cx, final float y, final Component comp, final int color,
            final boolean shadow) {
        return text(Math.round(cx - RebirthDraw.ink(comp) / 2.0F), y, comp, color, shadow);
    }

    /** Right-aligned so {@code rx} is the inked right edge. */
    public int textRight(final float rx, final float y, final Component comp, final int color, final boolean shadow) {
        return text(Math.round(rx - RebirthDraw.ink(comp)), y, comp, color, shadow);
    }

    /**
     * Text limited to {@code maxAdvance}: when it is wider, {@link #draw} scissors it to
     * that width.
     */
    public void clipText(final float x, final float y, final Component comp, final int maxAdvance, final int color,
            final boolean shadow) {
        final Op op = new Op();
        op.type = CLIPTEXT;
        op.x = x;
        op.y = y;
        op.comp = comp;
        op.seq = comp.getVisualOrderText();
        final int adv = RebirthDraw.font().width(comp);
        op.w = Math.min(adv, maxAdvance);
        // Only text wider than the limit is scissored. The recorded width is capped, so grouping
        // and culling use the visible width.
        op.needClip = adv > maxAdvance;
        op.extra = maxAdvance;
        op.h = 9;
        op.color = color;
        op.shadow = shadow;
        push(op);
    }

    /** Mini text. Returns the pixel advance less the trailing pixel. */
    public int mini(final float x, final float y, final String s, final int color) {
        final Op op = new Op();
        op.type = MINI;
        op.x = x;
        op.y = y;
        final MutableComponent mc = TextStyles.miniText(s);
        op.comp = mc;
        op.seq = mc.getVisualOrderText();
        op.w = RebirthDraw.font().width(mc);
        op.h = 7;
        op.color = color;
        push(op);
        return Math.max(0, (int) op.w - 1);
    }

    /** Right-aligned mini text at its ink edge {@code rx}. */
    public int miniRight(final float rx, final float y, final String s, final int color) {
        return mini(rx - RebirthDraw.miniInk(s), y, s, color);
    }

    /** Mini text centered on its ink at {@code cx}. */
    public int miniCentered(final float cx, final float y, final String s, final int color) {
        return mini(Math.round(cx - RebirthDraw.miniInk(s) / 2.0F), y, s, color);
    }

    /**
     * Rich text: {@link RichText} runs laid in one flow at {@code x}, each at the
     * cumulative advance of the runs before it and in its own color. Returns the total
     * advance less the trailing pixel.
     */
    public int rich(final float x, final float y, final List<RichText.Run> runs, final boolean shadow) {
        final Op op = new Op();
        op.type = RICH;
        op.x = x;
        op.y = y;
        op.runs = new Component[runs.size()];
        op.runColors = new int[runs.size()];
        op.runX = new float[runs.size()];
        float cx = 0;
        final Font font = RebirthDraw.font();
        for (int i = 0; i < runs.size(); i++) {
            final RichText.Run run = runs.get(i);
            op.runs[i] = Component.literal(run.text());
            op.runColors[i] = run.color();
            op.runX[i] = cx;
            // Each run starts at the sum of the earlier widths. For example, runs of width 10 and
            // 6 get offsets 0 and 10, and a total of 16.
            cx += font.width(run.text());
        }
        op.w = cx;
        op.h = 9;
        op.shadow = shadow;
        push(op);
        return Math.max(0, (int) cx - 1);
    }

    /** A sprite stretched to {@code w x h} at {@code (x,y)}, tinted by {@code color}. */
    public void sprite(final Sprite sprite, final float x, final float y, final float w, final float h,
            final int color) {
        final Op op = new Op();
        op.type = SPRITE;
        op.sprite = sprite;
        op.x = x;
        op.y = y;
        op.w = w;
        op.h = h;
        op.color = color;
        push(op);
    }

    /** A sprite at native size, untinted. */
    public void sprite(final Sprite sprite, final float x, final float y) {
        sprite(sprite, x, y, sprite.w(), sprite.h(), -1);
    }

    /** A texture rect, tinted by {@code color}. */
    public void tex(final SmoothTex tex, final float x, final float y, final float w, final float h,
            final int color) {
        final Op op = new Op();
        op.type = TEX;
        op.tex = tex;
        op.x = x;
        op.y = y;
        op.w = w;
        op.h = h;
        op.color = color;
        push(op);
    }

    /** A family emblem at {@code size}, faded by {@code alpha}. */
    public void emblem(final RebirthFamily family, final float cx, final float cy, final int size, final float alpha) {
        final Op op = new Op();
        op.type = EMBLEM;
        op.family = family;
        op.x = cx;
        op.y = cy;
        op.size = size;
        op.w = size;
        op.h = size;
        op.extra = alpha;
        push(op);
    }

    /** A square icon texture with its top-left at {@code (cx,cy)}.
     *  A null icon records nothing. */
    public void icon(@Nullable final ResourceLocation icon, final float cx, final float cy,
            final int size, final float alpha) {
        if (icon == null) return;
        final Op op = new Op();
        op.type = ICON;
        op.icon = icon;
        op.x = cx;
        op.y = cy;
        op.size = size;
        op.w = size;
        op.h = size;
        op.extra = alpha;
        push(op);
    }

    /** A keycap sized to its cap width, at full alpha. */
    public int keycap(final float x, final float y, final String key) {
        return keycap(x, y, key, 1f);
    }

    /** A keycap sized to its cap width, drawn at {@code alpha} 0..1. Returns its width. */
    public int keycap(final float x, final float y, final String key, final float alpha) {
        final Op op = new Op();
        op.type = KEYCAP;
        op.x = x;
        op.y = y;
        op.str = key;
        final MutableComponent kc = TextStyles.miniText(key);
        op.comp = kc;
        op.seq = kc.getVisualOrderText();
        op.w = Keycap.width(key);
        op.h = 7;
        op.extra = alpha;
        push(op);
        // The int cast truncates a fractional keycap width.
        return (int) op.w;
    }

    /** Heading at {@code size}, letter-spaced by {@code tracking}. Returns its width. */
    public float heading(final float x, final float y, final String s, final int size, final int color,
            final float tracking) {
        final Op op = new Op();
        op.type = HEADING;
        op.x = x;
        op.y = y;
        op.str = s;
        op.size = size;
        op.extra = tracking;
        op.w = RebirthDraw.trackedWidth(s, size, tracking);
        op.h = size + 2;
        op.color = color;
        // Only untracked headings prebuild a component. At draw time a null comp is what sends a
        // heading down the per-letter tracked path.
        if (tracking == 0) { // untracked headings draw from a prebuilt sequence
            op.comp = RebirthFonts.text(Component.literal(s), size);
            op.seq = op.comp.getVisualOrderText();
        }
        push(op);
        return op.w;
    }

    // ------------------------------------------------- geometry primitives

    /** A solid disc of radius {@code r} centered at {@code (cx,cy)}. */
    public void disc(final float cx, final float cy, final float r, final int color) {
        final Op op = new Op();
        op.type = DISC;
        op.x = cx;
        op.y = cy;
        op.w = r;
        op.color = color;
        push(op);
    }

    /** A full-circle ring centered at {@code (cx,cy)}. */
    public void ring(final float cx, final float cy, final float outerR, final float innerR, final int color) {
        final Op op = new Op();
        op.type = RING;
        op.x = cx;
        op.y = cy;
        op.w = outerR;
        op.h = innerR;
        op.color = color;
        push(op);
    }

    // ------------------------------------------------- Astral widget ops

    /** Mark the most recent op overlay-exempt: it keeps drawing when an overlay hides it. */
    public void exemptLast() {
        if (!this.ops.isEmpty()) this.ops.get(this.ops.size() - 1).overlayExempt = true;
    }

    /**
     * A section header: fleuron, upper-cased label, a hairline rule out to the right edge
     * and optional right-aligned metadata, recorded as one group.
     *
     * @param meta trailing metadata label (null or empty = none, and the rule runs to the
     *             right edge)
     */
    public void hsec(final float x, final float y, final String label, final float right,
            @Nullable final String meta) {
        final boolean owned = beginGroup();
        sprite(Sprites.Menu.FLEURON, x, y);
        final float nameEnd = x + 9 + text(x + 9, y, label.toUpperCase(Locale.ROOT), 0xFFF0CC6E, true) + 4;
        // Metadata takes its ink width plus 4 px from the rule's end. Without metadata, the rule
        // runs to x + right.
        final float ruleEnd = x + right - (meta != null && !meta.isEmpty() ? RebirthDraw.miniInk(meta) + 4 : 0);
        // The rule is drawn only when more than 4 px remain, so a long label leaves no stub.
        if (ruleEnd - nameEnd > 4) fill(nameEnd, y + 4, ruleEnd - nameEnd, 1, Palette.alpha(0xFF6E5A34, 0.7f));
        if (meta != null && !meta.isEmpty()) miniRight(x + right, y + 2, meta, Palette.muted());
        endGroup(owned);
    }

    /**
     * An alignment mark at {@code (x,y)}: a 7px plate with the alignment's letter.
     * Records nothing when the alignment has no mark.
     */
    public void alignMark(final float x, final float y, @Nullable final AlignmentInfo a) {
        if (a == null || !a.hasMark()) return;
        fill(x, y, 7, 7, 0xFF05040C);
        fill(x + 0.5f, y + 0.5f, 6, 6, RebirthDraw.markPlate(a));
        mini(x + 2, y + 1, String.valueOf(a.letter), 0xFF05040C);
    }

    /** A hotspot, appended in call order; {@link #hit} prefers the latest one. */
    public void hot(final float x, final float y, final float w, final float h,
            final int kind, @Nullable final Object a, @Nullable final Object b, @Nullable final Object c) {
        final Hotspots.Spot s = new Hotspots.Spot();
        s.set(x, y, w, h, kind, a, b, c);
        this.hots.add(s);
    }

    /** The recorded hotspots. */
    public List<Hotspots.Spot> hots() {
        return this.hots;
    }

    // ------------------------------------------------- Astral skin ops

    /** An Astral frame plate. */
    public void frame(final float x, final float y, final float w, final float h, final boolean corners,
            final boolean bright) {
        final Op op = new Op();
        op.type = FRAME;
        op.x = x;
        op.y = y;
        op.w = w;
        op.h = h;
        op.shadow = corners;
        // The bright flag is stored in overlayExempt, so bright frames also keep drawing when an
        // overlay hides their group.
        op.overlayExempt = bright;
        push(op);
    }

    /**
     * The current recording position — pair with {@link #frameAt} to put a plate under ops
     * recorded after this point, once its rect is known.
     */
    public int mark() {
        return this.ops.size();
    }

    /** A frame plate inserted at a {@link #mark()} position; it joins no group. */
    public void frameAt(final int i, final float x, final float y, final float w, final float h,
            final boolean corners, final boolean bright) {
        final Op op = new Op();
        op.type = FRAME;
        op.x = x;
        op.y = y;
        op.w = w;
        op.h = h;
        op.shadow = corners;
        op.overlayExempt = bright;
        // The index is clamped to 0..size. The op skips push, so it joins no group and does not
        // widen any group box, even when a group is open.
        this.ops.add(Math.max(0, Math.min(i, this.ops.size())), op);
    }

    public static int badgeWidth(final String s) {
        return RebirthDraw.ink(s) + 18;
    }

    /** A badge: a frame plate with its label vertically centered. Returns its width. */
    public int badge(final float x, final float y, final float h, final String s, final int color,
            final boolean underlay) {
        return badge(x, y, h, s, 0, color, underlay);
    }

    /** The width {@link #badge} uses for {@code s} at label size {@code size}. */
    public static int badgeWidth(final String s, final int size) {
        // A size of 0 or less falls back to the default-font width. Both paths add 18, which is
        // BADGE_PAD on each side.
        return size <= 0 ? badgeWidth(s) : RebirthDraw.ink(RebirthFonts.sans(Component.literal(s), size)) + 18;
    }

    /** {@link #badge} at an explicit sans label size (0 = default font). */
    public int badge(final float x, final float y, final float h, final String s, final int proofSize,
            final int color, final boolean underlay) {
        final int w = badgeWidth(s, proofSize);
        final boolean owned = beginGroup();
        if (underlay) {
            // a colored plate: FRAME with a color draws as an AstralSkin badge
            final Op under = new Op();
            under.type = FRAME;
            under.x = x;
            under.y = y;
            under.w = w;
            under.h = h;
            under.color = color;
            push(under);
        } else {
            frame(x, y, w, h, false, false);
        }
        if (proofSize <= 0) {
            text(x + BADGE_PAD, TextStyles.centerY(y, h), s, color, false);
        } else {
            text(x + BADGE_PAD, TextStyles.centerY(RebirthFonts.sansId(proofSize), y, h),
                    RebirthFonts.sans(Component.literal(s), proofSize), color, false);
        }
        endGroup(owned);
        return w;
    }

    /** Whether {@code s} fits a tile {@code col} wide at the tile's smaller value size (12). */
    public static boolean valueTileFits(final String s, final float col) {
        return RebirthDraw.ink(RebirthFonts.sans(Component.literal(s), 12)) <= col - 16;
    }

    /** A framed label/value tile, recorded as one group. */
    public void valueTile(final float x, final float y, final float w, final float h,
            final String label, final String value, final int valueColor) {
        final boolean owned = beginGroup();
        frame(x, y, w, h, false, false);
        text(x + 8, TextStyles.centerY(RebirthFonts.sansId(10), y + 5, 10), RebirthFonts.sans(Component.literal(label.toUpperCase(Locale.ROOT)), 10),
                Palette.muted(), false);
        // value at 14 px when it fits, otherwise 12 px
        int vs = RebirthDraw.ink(RebirthFonts.sans(Component.literal(value), 14)) <= w - 16 ? 14 : 12;
        text(x + 8, TextStyles.centerY(RebirthFonts.sansId(vs), y + 16, h - 21), RebirthFonts.sans(Component.literal(value), vs), valueColor, false);
        endGroup(owned);
    }

    /**
     * A form choice card: portrait on the left, then a name line and a sub line stacked
     * as one block vertically centered in the card.
     */
    public void formCard(final float x, final float y, final float w, final float h, final @Nullable String formId,
            final @Nullable RebirthFamily family,
            final String name, final int nameColor, final String sub, final int subColor) {
        final boolean owned = beginGroup();
        frame(x, y, w, h, false, false);
        // portrait scales with the card height, capped at 36
        final int ps = (int) Math.min(36, h - 6);
        racePortrait(formId, family, x + 4, y + 3, ps, 1f);
        final float tx = x + 4 + ps + 6;
        final int tw = (int) (x + w - 5 - tx);
        // stack the two lines by their measured cap bands, with a 3..6 px gap between
        final float[] nb = TextStyles.capBand(TextStyles.font(), Style.DEFAULT_FONT);
        final float[] sb = TextStyles.capBand(TextStyles.font(), RebirthFonts.sansId(10));
        final float nh = nb[1] - nb[0], sh = sb[1] - sb[0];
        // The gap is whatever height the two bands leave, less 8, then clamped to 3..6.
        final float gap = Math.max(3, Math.min(6, h - 8 - nh - sh));
        final float top = y + (h - nh - gap - sh) / 2;
        text(tx, top - nb[0], RebirthDraw.fit(name, tw), nameColor, false);
        // shorten the sub line until it fits, with an ellipsis once shortened
        String sShown = sub;
        // Each step drops one character and any trailing whitespace. The ellipsis is measured only
        // once the text has been shortened, and the loop ends on an empty string.
        while (!sShown.isEmpty() && RebirthDraw.ink(RebirthFonts.sans(Component.literal(sShown.equals(sub) ? sShown : sShown + "\u2026"), 10)) > tw) {
            sShown = sShown.substring(0, sShown.length() - 1).stripTrailing();
        }
        text(tx, top + nh + gap - sb[0], RebirthFonts.sans(Component.literal(sShown.equals(sub) ? sShown : sShown + "\u2026"), 10), subColor, false);
        endGroup(owned);
    }

    /** A colored plate with a glyph sprite and one text line per entry, recorded as one
     *  group. Returns the block's height. */
    public float callout(final float x, final float y, final float w, final Sprite glyph,
            final List<String> quotes, final int lineHeight, final int color) {
        // The plate height is 8 top, 10 per line after the first, 10 for the last line, and 8
        // bottom. For example, 3 quotes at 12 each give 60; an empty list still gives 26.
        final float h = 8 + Math.max(0, quotes.size() - 1) * lineHeight + 10 + 8;
        final boolean owned = beginGroup();
        final Op plate = new Op();
        plate.type = FRAME;
        plate.x = x;
        plate.y = y;
        plate.w = w;
        plate.h = h;
        plate.color = color;
        push(plate);
        sprite(glyph, x + 10, y + 8, glyph.w(), glyph.h(), color);
        for (int i = 0; i < quotes.size(); i++) text(x + 28, y + 8 + i * lineHeight, quotes.get(i), color, true);
        endGroup(owned);
        return h;
    }

    /** An Astral icon of {@code kind} — drawn by {@link AstralIcons#draw}. */
    public void astralIcon(final int kind, final float x, final float y, final int size) {
        final Op op = new Op();
        op.type = ASTRAL_ICON;
        // The size field holds the icon kind, and the pixel size goes in w.
        op.size = kind;
        op.x = x;
        op.y = y;
        op.w = size;
        op.h = size;
        push(op);
    }

    /** A 7x5 chevron — drawn by {@code AstralSkin.chevron}. */
    public void chevron(final float x, final float downY, final boolean flip) {
        final Op op = new Op();
        op.type = CHEVRON;
        op.x = x;
        op.y = downY;
        op.w = 7;
        op.h = 5;
        op.shadow = flip; // passed through as the chevron's flag
        push(op);
    }

    /** A section rim — an AstralSkin rim with no plate under it. */
    public void sectionFrame(final float x, final float y, final float w, final float h) {
        final Op op = new Op();
        op.type = SECTION_FRAME;
        op.x = x;
        op.y = y;
        op.w = w;
        op.h = h;
        push(op);
    }

    /** A portrait of {@code form} — drawn by {@link VoxelPortraits#draw}. */
    public void portrait(final int form, final float x, final float y, final int size) {
        final Op op = new Op();
        op.type = PORTRAIT;
        // The size field holds the form, and the pixel size goes in w.
        op.size = form;
        op.x = x;
        op.y = y;
        op.w = size;
        op.h = size;
        push(op);
    }

    /** A race portrait — drawn by {@link RacePortraits#draw}, faded by {@code alpha}. */
    public void racePortrait(@Nullable final String race,
            @Nullable final RebirthFamily family, final float x, final float y,
            final int size, final float alpha) {
        final Op op = new Op();
        op.type = RACE_PORTRAIT;
        op.str = race;
        op.family = family;
        op.x = x;
        op.y = y;
        op.w = size;
        op.h = size;
        op.extra = alpha;
        push(op);
    }

    // ------------------------------------------------- replay + hits

    /**
     * Replay the list at {@code (originX, originY)}.
     *
     * @param fade    optional overlays; groups (and text ops) they hide are skipped unless
     *                overlay-exempt
     * @param alpha   master opacity multiplied into every color; nothing draws at or below 0.002
     * @param clip    optional screen-space bounds [x0,y0,x1,y1]; ops wholly outside are
     *                skipped, discs and rings never are
     */
    public void draw(final GuiGraphics g, @Nullable final Overlays fade, final float originX, final float originY,
            final float alpha, @Nullable final float[] clip) {
        if (alpha <= 0.002f) return;
        final Font font = RebirthDraw.font();
        boolean geomPending = false;
        boolean anyHidden = false;
        if (fade != null && fade.any() && !this.groups.isEmpty()) {
            // The hidden-flag array only grows and is reused across draws; entries beyond the
            // current group count are stale but never read, because op.group always indexes a
            // recorded group.
            if (this.groupHidden.length < this.groups.size()) this.groupHidden = new boolean[this.groups.size()];
            for (int gi = 0, gn = this.groups.size(); gi < gn; gi++) {
                final float[] b = this.groups.get(gi);
                // A group that never received an op keeps its inverted box (x1 below x0), so the
                // width test leaves it unhidden rather than asking the overlay about a negative
                // rect.
                final boolean hid = b[2] > b[0] && fade.hides(b[0] + originX, b[1] + originY, b[2] - b[0],
                        b[3] - b[1]);
                this.groupHidden[gi] = hid;
                anyHidden |= hid;
            }
        }
        // Groups are judged once per draw; an op in a hidden group is skipped before clipping
        // unless it is overlay-exempt, so exemptLast and the frame's bright flag both let an op
        // survive a hidden group.
        for (int i = 0, n = this.ops.size(); i < n; i++) {
            final Op op = this.ops.get(i);
            final float dx = op.x + originX, dy = op.y + originY;
            if (anyHidden && op.group >= 0 && this.groupHidden[op.group] && !op.overlayExempt) continue;
            // Discs and rings are never culled because their x and y are the centre and the w
            // field holds a radius, so the top-left box test would misplace them.
            final boolean culled = clip != null && op.type != DISC && op.type != RING
                    && (dx > clip[2] || dy > clip[3] || dx + op.w < clip[0] || dy + op.h < clip[1]);
            if (culled) continue;
            if (op.type == FILL) {
                GuiShapes.rect(g, dx, dy, dx + op.w, dy + op.h, Palette.alpha(op.color, alpha));
                geomPending = true;
            } else if (op.type == DISC) {
                GuiShapes.disc(g, op.x + originX, op.y + originY, op.w, Palette.alpha(op.color, alpha));
                geomPending = true;
            } else if (op.type == RING) {
                GuiShapes.arc(g, op.x + originX, op.y + originY, op.w, op.h, 0.0, Math.PI * 2, 120,
                        Palette.alpha(op.color, alpha));
                geomPending = true;
            } else {
                // Fills, discs and rings batch into one pending geometry flush; any other op must
                // flush it first, or it would paint under geometry that was recorded before it.
                if (geomPending) {
                    Draw.endGeom(g); // flush geometry before the ops drawn over it
                    geomPending = false;
                }
                switch (op.type) {
                    case TEXT -> {
                        // Text ops are also tested against overlays by their own rect, so they
                        // hide even when their group does not, or when they belong to no group.
                        if (op.overlayExempt || fade == null || !fade.hides(dx, dy, op.w, op.h))
                            TextCache.draw(g, font, op.seq, Ui.snap(dx), Ui.snap(dy), TextStyles.opaqueEnough(Palette.alpha(op.color, alpha)), op.shadow,
                                    op.slot());
                    }
                    case MINI -> {
                        if (op.overlayExempt || fade == null || !fade.hides(dx, dy - 1, op.w, op.h))
                            TextCache.draw(g, font, op.seq, Ui.snap(dx), Ui.snap(dy - 2), TextStyles.opaqueEnough(Palette.alpha(op.color, alpha)), false,
                                    op.slot());
                    }
                    case SPRITE -> {
                        final int c = Palette.alpha(op.color, alpha);
                        // whole-pixel rects blit directly; fractional ones go through spriteAt
                        final boolean whole = op.x == Math.floor(op.x) && op.y == Math.floor(op.y)
                                && op.w == Math.floor(op.w) && op.h == Math.floor(op.h)
                                && originX == Math.floor(originX) && originY == Math.floor(originY);
                        if (whole) {
                            // A colour of -1, opaque white, is an untinted blit, so the tint path
                            // is skipped.
                            if (c == -1) Draw.sprite(g, op.sprite, (int) dx, (int) dy, (int) op.w, (int) op.h);
                            else Draw.spriteTinted(g, op.sprite, (int) dx, (int) dy, (int) op.w, (int) op.h, c);
                        } else {
                            RebirthDraw.spriteAt(g, op.sprite, dx, dy, op.w, op.h, c);
                        }
                    }
                    case TEX -> Draw.tex(g, op.tex, dx, dy, op.w, op.h, Palette.alpha(op.color, alpha));
                    case EMBLEM -> RebirthEmblems.draw(g, op.family, dx, dy, op.size, op.extra * alpha);
                    case ICON -> {
                        // fade through the shader color, restored afterwards
                        final float a = op.extra * alpha;
                        // Icons fade through the shader colour rather than a tint. The colour is
                        // reset in the finally block so a throw cannot leave later ops faded.
                        SpriteBatch.flushForImmediate(g);
                        if (a < 0.999f) g.setColor(1, 1, 1, a);
                        g.pose().pushPose();
                        try {
                            g.pose().translate(dx, dy, 0);
                            Draw.texture(g, op.icon, 0, 0, op.size, op.size, 32, 32);
                        } finally {
                            g.pose().popPose();
                            if (a < 0.999f) g.setColor(1, 1, 1, 1);
                        }
                    }
                    case KEYCAP -> {
                        // keycaps hide under overlays even when exempt
                        if (fade == null || !fade.hides(dx, dy, op.w, op.h)) {
                            final float a = alpha * op.extra;
                            if (a < 0.999f) g.setColor(1, 1, 1, a);
                            Draw.sprite(g, Sprites.Menu.KEYCAP, Math.round(dx), Math.round(dy), (int) op.w, 7);
                            if (a < 0.999f) g.setColor(1, 1, 1, 1);
                            TextCache.draw(g, font, op.seq, Ui.snap(Math.round(dx) + 2), Ui.snap(Math.round(dy) + 1 - 2),
                                    TextStyles.opaqueEnough(Palette.alpha(0xFFFFF1BF, a)), false, op.slot());
                        }
                    }
                    case RICH -> {
                        // Within a switch rule, continue moves on to the next op. The geometry
                        // flush has already run, so skipping is safe.
                        if (!op.overlayExempt && fade != null && fade.hides(dx, dy, op.w, op.h)) continue;
                        for (int ri = 0; ri < op.runs.length; ri++) {
                            // each fragment draws at its own snapped origin
                            TextCache.draw(g, font, op.runs[ri].getVisualOrderText(), Ui.snap(dx + op.runX[ri]), Ui.snap(dy),
                                    TextStyles.opaqueEnough(Palette.alpha(op.runColors[ri], alpha)), op.shadow, op.slot(ri, op.runs.length));
                        }
                    }
                    case HEADING -> {
                        if (!op.overlayExempt && fade != null && fade.hides(dx, dy, op.w, op.h)) continue;
                        final float base = RebirthDraw.baselineOf(dy, op.size);
                        final int c = Palette.alpha(op.color, alpha);
                        if (op.comp != null) {
                            RebirthDraw.heading(g, op.comp, dx, base, c, true, op.slot(0, 2),
                                    op.slot(1, 2));
                        } else {
                            // The tracked layout is built on first draw and passed back each time,
                            // so the memo can be reused or rebuilt when it no longer matches.
                            op.tracked = RebirthDraw.Tracked.of(op.tracked, op.str, op.size);
                            RebirthDraw.headingTracked(g, op.tracked, dx, base, op.extra, c);
                        }
                    }
                    case CLIPTEXT -> {
                        if (!op.overlayExempt && fade != null && fade.hides(dx, dy, op.w, op.h))
                            continue;
                        final int c = TextStyles.opaqueEnough(Palette.alpha(op.color, alpha));
                        if (!op.needClip) {
                            TextCache.draw(g, font, op.seq, Ui.snap(dx), Ui.snap(dy), c, op.shadow,
                                    op.slot());
                            continue;
                        }
                        // scissor to the clip width, with vertical slack for ascenders and descenders
                        Draw.clip(g, dx, dy - 4, dx + op.extra, dy + 13);
                        try {
                            TextCache.draw(g, font, op.seq, Ui.snap(dx), Ui.snap(dy), c, op.shadow,
                                    op.slot());
                        } finally {
                            // Unclip runs in finally so a failed draw cannot leave the scissor on
                            // for the ops after it.
                            Draw.unclip(g);
                        }
                    }
                    case FRAME -> {
                        // A non-zero colour turns a FRAME into a coloured badge plate. Plain
                        // frames keep colour 0 and use shadow for corners and overlayExempt for
                        // bright. As a result, a bright frame is also never hidden with its group.
                        if (op.color != 0) AstralSkin.badge(g, dx, dy, op.w, op.h, Palette.alpha(op.color, alpha));
                        else AstralSkin.frame(g, dx, dy, op.w, op.h, op.shadow, op.overlayExempt);
                    }
                    case SECTION_FRAME -> {
                        // The rim draws through the geometry path, so it is flushed at once;
                        // otherwise a later fill could join the same batch and break painter's
                        // order.
                        AstralSkin.rim(g, dx, dy, op.w, op.h, 3, 0.60f, 0xFF54DBF4);
                        Draw.endGeom(g);
                    }
                    case PORTRAIT -> VoxelPortraits.draw(g, op.size, dx, dy, (int) op.w, alpha);
                    case CHEVRON -> AstralSkin.chevron(g, dx, dy, op.shadow);
                    case ASTRAL_ICON -> AstralIcons.draw(g, op.size, dx, dy, (int) op.w, alpha);
                    case RACE_PORTRAIT -> RacePortraits.draw(g, op.str, op.family, dx, dy, (int) op.w, op.extra * alpha);
                }
            }
        }
        if (geomPending) Draw.endGeom(g);
    }

    /**
     * Pulls the bottom edge {@code vBot} up so that text-like ops whose top lies in
     * {@code [vTop, bottom)} are not cut by it. Fills, sprites, textures, discs and rings
     * are ignored. The result is never above {@code vTop}.
     */
    public float snapBottom(final float dy, final float vTop, final float vBot) {
        float stop = vBot;
        for (int i = 0, n = this.ops.size(); i < n; i++) {
            final Op op = this.ops.get(i);
            // Only text-like and framed ops can move the bottom edge.
            if (op.type == FILL || op.type == SPRITE || op.type == TEX || op.type == DISC || op.type == RING) continue;
            final float y0 = (op.type == MINI ? op.y - 1 : op.y) + dy; // mini draws 1px high
            // Plain text counts as 8 px high here rather than its recorded 9, so a one-pixel
            // overhang does not pull the edge up.
            final float y1 = y0 + (op.type == TEXT || op.type == CLIPTEXT || op.type == RICH ? 8 : op.h);
            if (y0 < vTop || y0 >= stop) continue; // above the viewport, or below what we'd keep
            // Later ops are still tested against the raised stop, so one straddling row can pull
            // the edge up past several others.
            if (y1 > stop) stop = y0 - 1; // this row straddles the bottom — stop above it
        }
        // The result is floored at vTop. When nothing straddles the edge, vBot is returned
        // unchanged.
        return Math.max(vTop, stop);
    }

    /** Push this list's recorded hotspots (+{@code dx,dy}) into {@code into}. */
    public void registerHots(final Hotspots into, final float dx, final float dy, @Nullable final float[] vp) {
        for (int i = 0, n = this.hots.size(); i < n; i++) {
            final Hotspots.Spot s = this.hots.get(i);
            float x = s.x + dx, y = s.y + dy, w = s.w, h = s.h;
            // Confine the spot to the viewport; spots wholly outside it are dropped.
            if (vp != null) {
                final float vx = Math.max(x, vp[0]), vy = Math.max(y, vp[1]);
                final float vx2 = Math.min(x + w, vp[2]), vy2 = Math.min(y + h, vp[3]);
                // The spot is clipped to the overlap. A spot that touches the viewport only at its
                // edge has zero size and is dropped.
                if (vx2 <= vx || vy2 <= vy) continue;
                x = vx;
                y = vy;
                w = vx2 - vx;
                h = vy2 - vy;
            }
            into.add(x, y, w, h, s.kind, s.a, s.b, s.c);
        }
    }

    /** Spot under {@code (mx,my)} at content offset {@code (dx,dy)} — the latest one wins. */
    @Nullable
    public Hotspots.Spot hit(final double mx, final double my, final float dx, final float dy) {
        // The search runs from the newest spot back, so spots recorded later, which are painted on
        // top, take priority over overlapping earlier ones. The rects are half-open.
        for (int i = this.hots.size() - 1; i >= 0; i--) {
            final Hotspots.Spot s = this.hots.get(i);
            if (mx >= s.x + dx && my >= s.y + dy && mx < s.x + dx + s.w && my < s.y + dy + s.h) return s;
        }
        return null;
    }

    /** An italic copy of {@code c}. */
    public static MutableComponent italic(final Component c) {
        return c.copy().withStyle(Style.EMPTY.withItalic(true));
    }
}
