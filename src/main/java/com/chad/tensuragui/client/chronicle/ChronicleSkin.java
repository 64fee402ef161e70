package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.SageLine;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * The Chronicle's drawing skin: the book itself, its running matter, and the ink every page and
 * shared widget uses while the Chronicle is open. All coordinates are book pixels of the 1260 x
 * 727 design, drawn under the canvas pose; text goes through the game's text drawing in the
 * Chronicle's named faces ({@code tensura_gui:<family>_<size>}).
 */
public final class ChronicleSkin {
    private ChronicleSkin() {}

    /** Page ink, the muted secondary ink, and the book's cyan accents. */
    private static final int INK = 0xFFE4EDF7;
    private static final int MUTED = 0xFF99AFC7;
    private static final int DIM = 0xFF5D6386;
    private static final int CYAN = 0xFF63D8FF;
    private static final int LIGHT = 0xFF77DCFF;
    private static final int GLOW = 0xFFD8F6FF;
    private static final int MINT = 0xFF78E2D4;
    /** The hairline colour of the book's rules and outlines, without alpha. */
    private static final int HAIR = 0x7D9AB8;
    private static final int NAVY = 0xFF020A18;
    /** A plate fill a little lighter than the page. */
    private static final int PLATE = 0xFF0C1A2B;

    /** The baked book, widest side in device pixels; beyond twice the design size nothing gains. */
    private static final int MAX_BAKE = ChronicleLayout.W * 2;

    // --- state and faces -------------------------------------------------------------------

    /** Whether the Chronicle is the open screen, so shared widgets paint in its skin. */
    public static boolean active() {
        return Minecraft.getInstance().screen instanceof ChronicleScreen;
    }

    /**
     * Bakes the book art for a screen of the given GUI-scaled size, so the first opening does not
     * pay for it. Cheap once the size has been baked.
     */
    public static void warm(int width, int height) {
        // A screen with no area has no book size to bake for.
        if (width <= 0 || height <= 0) return;
        // The density is the fitted book scale times the GUI scale, the same product shell
        // measures from the pose, so the bake made here is the one the first frame asks for.
        book(ChronicleLayout.fit(width, height).scale() * (float) Ui.guiScale());
    }

    /** The Chronicle's body face, or null under the pixel font choice (vanilla text). */
    @Nullable
    public static ResourceLocation body() {
        // Null here is the signal other methods read as the pixel choice.
        return UiFonts.choice() == UiFonts.Choice.PIXEL ? null : id("baskerville_12");
    }

    /** A named face of the mod, e.g. {@code id("serif_28")}. */
    public static ResourceLocation id(String face) {
        return ResourceLocation.fromNamespaceAndPath("tensura_gui", face);
    }

    /** One physical pixel in the current pose: the width of every rule the book draws. */
    public static float hair(GuiGraphics g) {
        return Draw.edgePixel(g, 1, 0);
    }

    /** The drawn width of {@code text} in {@code face}. */
    public static int width(Component text, String face) {
        return TextStyles.font().width(styled(text, face));
    }

    /** The face's font id; under the pixel choice every face falls back to the vanilla font. */
    private static ResourceLocation face(String face) {
        // Under the pixel choice every named face maps to the default font, so measuring and
        // drawing agree with vanilla text.
        return body() == null ? Style.DEFAULT_FONT : id(face);
    }

    private static MutableComponent styled(Component text, String face) {
        return text.copy().withStyle(Style.EMPTY.withFont(face(face)));
    }

    // --- the book ----------------------------------------------------------------------------

    /** The veil over the world behind the book, at {@code alpha}. */
    public static void veil(GuiGraphics g, int width, int height, float alpha) {
        // Below this alpha the veil cannot be seen, so nothing is drawn.
        if (alpha <= 0.003f) return;
        Draw.vGradient(g, 0, 0, width, height, Palette.alpha(0xD8020A18, alpha), Palette.alpha(0xF2010510, alpha));
    }

    /** The open book: board, fittings, the page stack and the spread, fully shown. */
    public static void shell(GuiGraphics g) {
        shell(g, 1f);
    }

    /**
     * The open book at {@code appear}. The art is baked for the current pixel density, so it stays
     * sharp at any book scale; an appear of 0 only bakes.
     */
    public static void shell(GuiGraphics g, float appear) {
        Matrix4f m = g.pose().last().pose();
        // The length of the pose's x column is its scale even under rotation; times the GUI scale
        // it gives device pixels per book pixel.
        float density = (float) Ui.guiScale() * (float) Math.hypot(m.m00(), m.m01());
        MaskTextures.Sprite art = book(density);
        MaskTextures.draw(g, art, 0, 0, 0, ChronicleLayout.W, ChronicleLayout.H, 0xFFFFFFFF, appear);
    }

    /** The book art baked at {@code density} device pixels per book pixel, cached by its width. */
    private static MaskTextures.Sprite book(float density) {
        // Widths are rounded to 32 pixels, so small resizes reuse the same bake.
        int w = Math.clamp(Math.round(ChronicleLayout.W * density / 32f) * 32, 64, MAX_BAKE);
        // With a 1260 x 727 design at density 1.5: 1890 / 32 rounds to 59, so w = 1888 and h =
        // round(1888 * 727 / 1260) = 1089.
        int h = Math.round(w * (float) ChronicleLayout.H / ChronicleLayout.W);
        // The bake is cached under its width alone, so the height must follow from the width,
        // never from the density, or one key could name two sizes.
        return MaskTextures.picture("chronicle/book/" + w, w, h, () -> ChronicleBookArt.paint(w, h));
    }

    /**
     * The running head: the wordmark and the book's title over the left page. The tabs and the
     * close seal are controls and draw themselves.
     */
    public static void chrome(GuiGraphics g) {
        Rect page = ChronicleLayout.LEFT_PAGE;
        text(g, Component.literal("TENSURA"), page.x(), 76, 220, "serif_28", INK);
        right(g, Component.translatable("tensura_gui.chronicle.title"), page.right(), 82, 240, "bold_12", MUTED);
    }

    /**
     * The page matter under a tab's own content: on Status the portrait and the name on the left
     * page, elsewhere the name and race at the left page's head; then the footer rule and, when
     * given, the Sage's line across both footers.
     */
    public static void pageChrome(GuiGraphics g, @Nullable CodexData data, MenuTab tab, @Nullable SageLine sage,
                                  float lookX, float lookY) {
        Rect left = ChronicleLayout.LEFT_PAGE;
        if (data != null) {
            // The race line is the race and alignment joined by a middle dot, or the no-race text,
            // in uppercase.
            Component race = Component.literal(data.hasRace
                    ? data.raceName.getString().toUpperCase(Locale.ROOT)
                    + "  \u00B7  " + data.alignmentName.getString().toUpperCase(Locale.ROOT)
                    : Component.translatable("tensura_gui.menu.status.no_race").getString().toUpperCase(Locale.ROOT));
            // Only Status shows the portrait, with the name and race centred under it; other tabs
            // put them at the page head.
            if (tab == MenuTab.STATUS) {
                portrait(g, lookX, lookY);
                int y = ChronicleLayout.PORTRAIT.bottom() + 18;
                centered(g, data.name, left.centerX(), y, left.w(), "garamond_28", INK);
                centered(g, race, left.centerX(), y + 40, left.w(), "bold_12", MUTED);
            } else {
                text(g, data.name, left.x(), ChronicleLayout.TITLE_Y - 4, left.w(), "garamond_24", INK);
                text(g, race, left.x(), ChronicleLayout.SUBTITLE_Y - 4, left.w(), "bold_10", MUTED);
            }
        }
        Rect footer = ChronicleLayout.FOOTER;
        Draw.hline(g, footer.x(), footer.y(), footer.w(), hair(g), Palette.withAlpha(HAIR, 0.3f));
        if (sage != null) sageLine(g, sage, 1f);
    }

    /** The player's model in the portrait frame, turning toward the pointer. */
    private static void portrait(GuiGraphics g, float lookX, float lookY) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player there is no model to draw.
        if (player == null) return;
        Rect box = ChronicleLayout.PORTRAIT;
        // The model and its scissor are drawn in screen pixels: the canvas pose is undone, and the
        // box and the pointer are carried through it by hand.
        Matrix4f m = g.pose().last().pose();
        float s = m.m00();
        float tx = m.m30(), ty = m.m31();
        // A zero scale would divide by zero when the pose is undone below.
        if (s <= 0) return;
        // The box corners carried from book pixels to screen pixels: x1 = tx + x * s, rounded.
        int x1 = Math.round(tx + box.x() * s), y1 = Math.round(ty + box.y() * s);
        int x2 = Math.round(tx + box.right() * s), y2 = Math.round(ty + box.bottom() * s);
        // The model stands about three quarters of the frame's height.
        int scale = Math.max(1, Math.round((y2 - y1) * 0.42f));
        // The pointer goes through the same mapping as the box, so the model turns toward where
        // the pointer really is.
        float mx = tx + lookX * s, my = ty + lookY * s;
        g.pose().pushPose();
        try {
            // Scaling by 1/s and then moving by -t cancels the canvas pose exactly, so the
            // screen-pixel corners and pointer above land where they were computed.
            g.pose().scale(1 / s, 1 / s, 1 / s);
            g.pose().translate(-tx, -ty, 0);
            SceneFx.depthLayer(g, () -> InventoryScreen.renderEntityInInventoryFollowsMouse(
                    g, x1, y1, x2, y2, scale, 0.0625f, mx, my, player));
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * The spread's head over the right page: the view's first head line as the title, its second
     * under it; without a head, the tab's own title alone (the Sage speaks the idle line).
     */
    public static void heading(GuiGraphics g, MenuTab tab, @Nullable Component[] head) {
        Rect page = ChronicleLayout.RIGHT_PAGE;
        // A missing or null first head line falls back to the tab's own title; the title is always
        // uppercased.
        Component title = head != null && head.length > 0 && head[0] != null ? head[0] : tab.codexTitle();
        centered(g, Component.literal(title.getString().toUpperCase(Locale.ROOT)), page.centerX(),
                ChronicleLayout.TITLE_Y, page.w(), "serif_20", INK);
        // The second line is drawn only when it is present and not null.
        if (head != null && head.length > 1 && head[1] != null) {
            centered(g, head[1], page.centerX(), ChronicleLayout.SUBTITLE_Y, page.w(), "baskerville_12", MUTED);
        }
    }

    /** The Sage's line across both footers at {@code alpha}: it begins on the left page and runs on to the right. */
    public static void sageLine(GuiGraphics g, SageLine sage, float alpha) {
        if (alpha <= 0.003f) return;
        Rect left = ChronicleLayout.LEFT_PAGE, right = ChronicleLayout.RIGHT_PAGE;
        sage.renderSpread(g, left.x(), left.w(), right.x(), right.w(), ChronicleLayout.FOOTER_TEXT_Y,
                face("baskerville_12"), alpha);
    }

    // --- tabs and the close seal -----------------------------------------------------------

    /** Natural widths of the tab-strip segments: icon, gap, label and padding. */
    public static int[] tabContents(Component[] labels) {
        int[] widths = new int[labels.length];
        // The 24 pixels pad the segment around its content: a label 60 wide gives 20 + 8 + 60 = 88
        // of content and a segment of 112.
        for (int i = 0; i < labels.length; i++) widths[i] = tabContent(labels[i]) + 24;
        return widths;
    }

    /** Icon, gap and the uppercase label. */
    private static int tabContent(Component label) {
        // These 20 and 8 must match the icon and label offsets in tab, which centres the icon at
        // left + 10 and starts the label at left + 28.
        return 20 + 8 + width(tabLabel(label), "bold_12");
    }

    private static Component tabLabel(Component label) {
        return Component.literal(label.getString().toUpperCase(Locale.ROOT));
    }

    /** Where a tab's content begins: its icon and label are centred in the segment. */
    public static float tabLeft(Rect tab, Component label) {
        // When the segment is narrower than its content, this goes left of the segment's x.
        return tab.x() + (tab.w() - tabContent(label)) / 2f;
    }

    /** A tab segment: lit when selected or hovered, underlined when selected. */
    public static void tab(GuiGraphics g, Rect tab, boolean selected, boolean hovered,
                           @Nullable Sprite icon, Component label) {
        // A selected tab gets its underline at full length; an unselected one gets none.
        tab(g, tab, selected, hovered, selected ? 1f : 0f, 1f, icon, label);
    }

    /** A tab segment with its underline at {@code underline} and everything at {@code alpha}. */
    public static void tab(GuiGraphics g, Rect tab, boolean selected, boolean hovered, float underline,
                           float alpha, @Nullable Sprite icon, Component label) {
        // Below this alpha the tab would not be visible, so nothing is drawn.
        if (alpha <= 0.003f) return;
        float left = tabLeft(tab, label);
        float cy = tab.y() + tab.h() / 2f;
        if (hovered && !selected) {
            Draw.vGradient(g, tab.x(), tab.y(), tab.right(), tab.bottom(), 0, Palette.withAlpha(0x1E5C96, 0.25f * alpha));
        }
        icon(g, icon, left + 10, cy, 20, selected || hovered, alpha);
        int color = selected ? GLOW : hovered ? INK : MUTED;
        text(g, tabLabel(label), left + 28, centerY("bold_12", tab.y(), tab.h()), tab.w(), "bold_12",
                Palette.alpha(color, alpha));
        if (underline > 0.003f) {
            // The underline grows across the content width with underline and stops at full width
            // once it passes 1.
            float w = tabContent(label) * Math.min(1f, underline);
            Draw.hline(g, left, tab.bottom() - 3, w, 1.5f, Palette.alpha(CYAN, alpha));
        }
    }

    /** The close seal. */
    public static void close(GuiGraphics g, Rect rect, boolean hovered) {
        close(g, rect, hovered, 1f);
    }

    /** The close seal at {@code alpha}: a ringed disc with a cross. */
    public static void close(GuiGraphics g, Rect rect, boolean hovered, float alpha) {
        if (alpha <= 0.003f) return;
        float cx = rect.x() + rect.w() / 2f, cy = rect.y() + rect.h() / 2f;
        float r = Math.min(rect.w(), rect.h()) / 2f;
        GuiShapes.disc(g, cx, cy, r, Palette.alpha(NAVY, 0.85f * alpha));
        // The ring is 1.2 thick, inside the radius; unhovered it takes the opaque hairline colour.
        GuiShapes.arcAA(g, cx, cy, r - 1.2f, r, 0, Math.PI * 2, 0, Palette.alpha(hovered ? CYAN : 0xFF7D9AB8, alpha));
        float k = r * 0.36f;
        int ink = Palette.alpha(hovered ? GLOW : MUTED, alpha);
        Draw.smoothLineGeom(g, cx - k, cy - k, cx + k, cy + k, 1.2f, ink);
        Draw.smoothLineGeom(g, cx + k, cy - k, cx - k, cy + k, 1.2f, ink);
        Draw.endGeom(g);
    }

    // --- surfaces ------------------------------------------------------------------------------

    /** A floating panel for popovers and modals: shadow, dark plate, hairline frame and a cyan head rule. */
    public static void panel(GuiGraphics g, Rect r) {
        // The shadow is offset 2 right and 4 down and drawn first, so the plate covers all but its
        // lower right edge.
        Draw.fill(g, r.x() + 2, r.y() + 4, r.right() + 2, r.bottom() + 4, 0x66000000);
        Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), 0xFA0B1828, 0xFA050C17);
        float hair = hair(g);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair, Palette.withAlpha(HAIR, 0.6f));
        // The cyan head rule starts one pixel in and spans at most 48 pixels.
        Draw.hline(g, r.x() + 1, r.y(), Math.min(48, r.w() - 2), 1f, Palette.alpha(CYAN, 0.8f));
    }

    /** A quiet sunken area of the page. */
    public static void well(GuiGraphics g, Rect r) {
        // An empty area draws neither the fill nor the frame.
        if (r.isEmpty()) return;
        Draw.fill(g, r, 0x2E020A18);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair(g), Palette.withAlpha(HAIR, 0.22f));
    }

    /** A header band of height {@code h} along the top of {@code r}. */
    public static void band(GuiGraphics g, Rect r, int h) {
        // A band of no height draws nothing, not even its rule.
        if (h <= 0) return;
        Draw.fill(g, r.x(), r.y(), r.right(), r.y() + h, 0x1F1E5C96);
        Draw.hline(g, r.x(), r.y() + h, r.w(), hair(g), Palette.withAlpha(HAIR, 0.35f));
    }

    /** A list row: a light wash by state, a cyan edge on the current row, a hairline below. */
    public static void row(GuiGraphics g, Rect r, ListRow.State state, boolean disabled) {
        // A disabled row keeps its state but with half the wash.
        float a = disabled ? 0.5f : 1f;
        switch (state) {
            case SELECTED -> {
                Draw.hGradient(g, r.x(), r.y(), r.right(), r.bottom(), Palette.withAlpha(0x1E5C96, 0.45f * a),
                        Palette.withAlpha(0x12365C, 0.05f * a));
                Draw.vline(g, r.x(), r.y(), r.h(), 1.5f, Palette.alpha(CYAN, a));
            }
            case HOVER -> Draw.hGradient(g, r.x(), r.y(), r.right(), r.bottom(),
                    Palette.withAlpha(0x1E5C96, 0.25f * a), Palette.withAlpha(0x12365C, 0));
            case EVEN -> Draw.fill(g, r, Palette.withAlpha(0xA3C0DC, 0.04f * a));
            case ODD -> {
            }
        }
        // The hairline is drawn inside the row's bottom edge, so stacked rows do not overlap.
        Draw.hline(g, r.x(), r.bottom() - hair(g), r.w(), hair(g), Palette.withAlpha(HAIR, 0.18f));
    }

    /** A card: plate, frame lit by hover, and a cyan edge when selected. */
    public static void card(GuiGraphics g, Rect r, boolean selected, boolean hovered) {
        Draw.fill(g, r, selected ? 0x4D0E2A44 : hovered ? 0x400B2036 : 0x33081424);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair(g), selected ? Palette.alpha(CYAN, 0.8f)
                : Palette.withAlpha(HAIR, hovered ? 0.6f : 0.3f));
        if (selected) Draw.vline(g, r.x(), r.y(), r.h(), 1.5f, CYAN);
    }

    /** A chip: a small framed plate by state. */
    public static void chip(GuiGraphics g, Rect r, SpriteFamilies.State state) {
        int fill = switch (state) {
            case SELECTED -> 0x661E5C96;
            case HOVER, PRESSED -> 0x3D1E5C96;
            case DISABLED -> 0x14081424;
            case NORMAL -> 0x2E081424;
        };
        int edge = switch (state) {
            case SELECTED -> Palette.alpha(CYAN, 0.9f);
            case HOVER, PRESSED -> Palette.withAlpha(HAIR, 0.8f);
            case DISABLED -> Palette.withAlpha(HAIR, 0.2f);
            case NORMAL -> Palette.withAlpha(HAIR, 0.45f);
        };
        Draw.fill(g, r, fill);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair(g), edge);
    }

    /** A button plate: primary plates carry the cyan frame. */
    public static void button(GuiGraphics g, Rect r, boolean primary, SpriteFamilies.State state) {
        boolean disabled = state == SpriteFamilies.State.DISABLED;
        // Selected buttons light up just like hovered ones.
        boolean lit = state == SpriteFamilies.State.HOVER || state == SpriteFamilies.State.SELECTED;
        boolean down = state == SpriteFamilies.State.PRESSED;
        int top = primary ? 0xFF123A5C : PLATE, bottom = primary ? 0xFF0A2238 : 0xFF07111E;
        if (lit) {
            top = Palette.mix(top, 0xFF1E5C96, 0.35f);
        } else if (down) {
            // Pressed flattens the gradient to its bottom colour, so the plate reads as pushed in.
            top = bottom;
        }
        float a = disabled ? 0.45f : 1f;
        Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), Palette.alpha(top, a), Palette.alpha(bottom, a));
        int edge = disabled ? Palette.withAlpha(HAIR, 0.25f)
                : primary || lit ? Palette.alpha(CYAN, lit ? 1f : 0.75f) : Palette.withAlpha(HAIR, 0.55f);
        // The frame is never thinner than half a pixel, so it stays visible at low density.
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), Math.max(hair(g), 0.5f), edge);
    }

    /** A button's icon and uppercase label, centred together, in the 12 pixel face. */
    public static void buttonContent(GuiGraphics g, Rect r, @Nullable Component label, @Nullable Sprite icon,
                                     boolean primary, SpriteFamilies.State state) {
        buttonContent(g, r, label, icon, primary, state, 12);
    }

    /** A button's icon and uppercase label, centred together, in the {@code size} pixel face. */
    public static void buttonContent(GuiGraphics g, Rect r, @Nullable Component label, @Nullable Sprite icon,
                                     boolean primary, SpriteFamilies.State state, int size) {
        String face = "bold_" + size;
        boolean disabled = state == SpriteFamilies.State.DISABLED;
        boolean lit = state == SpriteFamilies.State.HOVER || state == SpriteFamilies.State.SELECTED;
        // An empty label counts as none, so no gap is reserved for it.
        Component text = label == null || label.getString().isEmpty() ? null
                : Component.literal(label.getString().toUpperCase(Locale.ROOT));
        // The icon keeps 3 pixels above and below and is at most 4 larger than the face: a 24 high
        // button in the 12 face gets 16.
        int iconSize = Math.min(r.h() - 6, size + 4);
        // The label is cut to what remains after 8 pixels of padding and the icon with its gap: in
        // a 100 wide button with a 16 pixel icon, at most 71.
        int textW = text == null ? 0 : Math.min(width(text, face), r.w() - 8 - (icon != null ? iconSize + 5 : 0));
        // The 5 pixel gap counts only when there is both an icon and a label, so either alone
        // stays centred.
        int total = textW + (icon != null ? iconSize + (text != null ? 5 : 0) : 0);
        float x = r.x() + (r.w() - total) / 2f;
        if (icon != null) {
            icon(g, icon, x + iconSize / 2f, r.y() + r.h() / 2f, iconSize, lit || primary, disabled ? 0.4f : 1f);
            x += iconSize + 5;
        }
        if (text != null) {
            int color = disabled ? DIM : primary || lit ? GLOW : INK;
            text(g, text, x, centerY(face, r.y(), r.h()), textW, face, color);
        }
    }

    /** A sub-tab of the Skills page: its sigil, its label, and an underline while chosen. */
    public static void subtab(GuiGraphics g, Rect r, boolean on, boolean hovered, RunicIcons.Symbol symbol, String label) {
        if (hovered) {
            Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), 0, Palette.withAlpha(0x1E5C96, 0.25f));
        }
        RunicIcons.paint(g, symbol, r.x() + 16, r.y() + r.h() / 2f, 22, on || hovered, 1f);
        Component text = Component.literal(label.toUpperCase(Locale.ROOT));
        // The label width leaves 4 pixels clear of the right edge after starting 32 in.
        text(g, text, r.x() + 32, centerY("bold_12", r.y(), r.h()), r.w() - 36, "bold_12",
                on ? GLOW : hovered ? INK : MUTED);
        Draw.hline(g, r.x(), r.bottom() - hair(g), r.w(), hair(g), Palette.withAlpha(HAIR, 0.3f));
        if (on) Draw.hline(g, r.x(), r.bottom() - 2, r.w(), 1.5f, CYAN);
    }

    /** A toggle: a framed track whose knob sits right and lit when on. */
    public static void toggle(GuiGraphics g, Rect r, boolean on, boolean disabled) {
        float a = disabled ? 0.4f : 1f;
        float h = r.h(), radius = h / 2f - 2;
        Draw.fill(g, r, Palette.withAlpha(on ? 0x1E5C96 : 0x081424, (on ? 0.55f : 0.45f) * a));
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair(g), on ? Palette.alpha(CYAN, a) : Palette.withAlpha(HAIR, 0.6f * a));
        // The knob centre sits half the track height in from the chosen end; its radius leaves 2
        // pixels to the track edge.
        float cx = on ? r.right() - h / 2f : r.x() + h / 2f;
        GuiShapes.disc(g, cx, r.y() + h / 2f, radius, Palette.alpha(on ? GLOW : MUTED, a));
        Draw.endGeom(g);
    }

    // --- the Sage box and section heads ------------------------------------------------------

    /** The Sage's box: a quiet plate with a cyan left edge and, when given, its heading inside the top. */
    public static void sageBox(GuiGraphics g, Rect r, @Nullable Component heading) {
        Draw.fill(g, r, 0x29081424);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair(g), Palette.withAlpha(HAIR, 0.25f));
        Draw.vline(g, r.x(), r.y(), r.h(), 1.5f, Palette.alpha(CYAN, 0.7f));
        if (heading != null) sectionLabel(g, heading, r.x() + 10, r.y() + 6);
    }

    /** A section label: uppercase, small and light. Returns the end x. */
    public static int sectionLabel(GuiGraphics g, Component label, float x, float y) {
        Component text = Component.literal(label.getString().toUpperCase(Locale.ROOT));
        int w = width(text, "bold_10");
        text(g, text, x, y, Math.max(1, w), "bold_10", LIGHT);
        // The end x is rounded so callers can place the next mark on whole pixels.
        return Math.round(x + w);
    }

    /** A section line: the label, then a hairline to the right edge, with optional right-hand text. */
    public static void sectionLine(GuiGraphics g, int x, int y, int w, Component label, @Nullable String right) {
        int end = sectionLabel(g, label, x, y);
        int rightW = 0;
        if (right != null && !right.isEmpty()) {
            Component value = Component.literal(right);
            // Right-hand text may take at most half the line, so the label keeps room.
            rightW = Math.min(width(value, "bold_10"), w / 2);
            right(g, value, x + w, y, rightW, "bold_10", MUTED);
        }
        // The rule keeps 8 pixels clear of the label and, when present, of the right-hand text.
        float from = end + 8, to = x + w - (rightW > 0 ? rightW + 8 : 0);
        // With no room between the label and the right-hand text the rule is left out.
        if (to > from) Draw.hline(g, from, y + 5, to - from, hair(g), Palette.withAlpha(HAIR, 0.35f));
    }

    /** A titled section: the section line across the top of {@code r}; an untitled one draws nothing. */
    public static void sectionHead(GuiGraphics g, Rect r, @Nullable Component head, @Nullable String right) {
        if (head != null) sectionLine(g, r.x(), r.y(), r.w(), head, right);
    }

    /** A hairline rule with a short cyan lead. */
    public static void headRule(GuiGraphics g, int x, int y, int w) {
        Draw.hline(g, x, y, w, hair(g), Palette.withAlpha(HAIR, 0.4f));
        // The cyan lead sits half a pixel above the hairline and is at most 36 long.
        Draw.hline(g, x, y - 0.5f, Math.min(36, w), 1f, Palette.alpha(CYAN, 0.8f));
    }

    // --- text ----------------------------------------------------------------------------------

    /** Text in {@code face} from {@code x}, its tail cut to an ellipsis past {@code maxWidth}. */
    public static void text(GuiGraphics g, Component text, float x, float y, int maxWidth, String face, int color) {
        draw(g, text, x, y, maxWidth, face, color, 0);
    }

    /** Text in {@code face} ending at {@code rightX}. */
    public static void right(GuiGraphics g, Component text, float rightX, float y, int maxWidth, String face, int color) {
        draw(g, text, rightX, y, maxWidth, face, color, 2);
    }

    /** Text in {@code face} centred on {@code centerX}. */
    public static void centered(GuiGraphics g, Component text, float centerX, float y, int maxWidth, String face, int color) {
        draw(g, text, centerX, y, maxWidth, face, color, 1);
    }

    /** Wrapped text: at most {@code maxLines} lines of {@code width}, {@code lineHeight} apart. */
    public static void paragraph(GuiGraphics g, Component text, int x, int y, int width, int maxLines,
                                 int lineHeight, String face, int color) {
        // Zero width or no lines allowed draws nothing.
        if (text == null || width <= 0 || maxLines <= 0) return;
        Font font = TextStyles.font();
        List<FormattedCharSequence> lines = font.split(styled(text, face), width);
        int color2 = TextStyles.opaqueEnough(color);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            // Lines past maxLines are dropped without an ellipsis.
            g.drawString(font, lines.get(i), (float) x, (float) (y + i * lineHeight), color2, false);
        }
    }

    /** align: 0 from x, 1 centred on x, 2 ending at x. */
    private static void draw(GuiGraphics g, Component text, float x, float y, int maxWidth, String face,
                             int color, int align) {
        int alpha = color >>> 24;
        // The game's font draws any colour whose alpha is below 4 as fully opaque, so a line faded
        // to alpha 1 to 3 would flash to full ink; those are skipped. Alpha 0 still draws, as a
        // colour written without alpha.
        if (text == null || maxWidth <= 0 || alpha != 0 && alpha < 4) return;
        Component line = fit(styled(text, face), maxWidth);
        int w = TextStyles.font().width(line);
        // The measured width is of the already cut line, so centring and right alignment use what
        // is drawn.
        float left = align == 0 ? x : align == 1 ? x - w / 2f : x - w;
        TextStyles.draw(g, line, left, y, color, false);
    }

    /** The text itself when it fits, else its longest head that fits with an ellipsis. */
    private static Component fit(MutableComponent line, int maxWidth) {
        Font font = TextStyles.font();
        if (font.width(line) <= maxWidth) return line;
        String plain = line.getString();
        Style style = line.getStyle();
        // Binary search for the longest head whose ellipsized form fits.
        int lo = 0, hi = plain.length();
        while (lo < hi) {
            // Rounding mid up lets lo = mid always move; rounded down, lo = hi - 1 would pick mid
            // = lo and loop forever.
            int mid = (lo + hi + 1) / 2;
            if (font.width(Component.literal(plain.substring(0, mid).stripTrailing() + "\u2026").withStyle(style)) <= maxWidth) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // When even the bare ellipsis is too wide, lo ends at 0 and the ellipsis alone comes back.
        // The cut text keeps only the root style, which is where styled puts the face.
        return Component.literal(plain.substring(0, lo).stripTrailing() + "\u2026").withStyle(style);
    }

    /** The top y that centres the face's capitals in a box. */
    private static float centerY(String face, float top, float height) {
        return TextStyles.centerY(face(face), top, height);
    }

    // --- small marks -------------------------------------------------------------------------

    /**
     * An icon centred on a point: the runic sigil when the sprite has one, the book mark for the
     * book-like sprites, the sprite itself otherwise.
     */
    public static void icon(GuiGraphics g, @Nullable Sprite sprite, float cx, float cy, float size, boolean lit, float alpha) {
        if (sprite == null || size <= 0 || alpha <= 0.003f) return;
        RunicIcons.Symbol symbol = RunicIcons.lineSymbol(sprite);
        if (symbol != null) {
            RunicIcons.paint(g, symbol, cx, cy, size, lit, alpha);
        } else if (sprite == Sprites.Icon.BOOK || sprite == Sprites.Icon.QUEST || sprite == Sprites.Icon.CODEX) {
            RunicIcons.book(g, cx, cy, size, lit, alpha);
        } else {
            // Sprites are drawn at whole-pixel size and position.
            int s = Math.round(size);
            Draw.sprite(g, sprite, Math.round(cx - size / 2f), Math.round(cy - size / 2f), s, s, alpha);
        }
    }

    /** A meter in {@code r}: a faint track filled to {@code fraction} in {@code color}. */
    public static void meter(GuiGraphics g, Rect r, double fraction, int color) {
        strip(g, r.x(), r.y(), r.w(), r.h(), fraction, color);
    }

    /** A filled strip: a faint track, the fill in {@code color} and a bright tip. */
    public static void strip(GuiGraphics g, float x, float y, float w, float h, double fraction, int color) {
        if (w <= 0 || h <= 0) return;
        Draw.fill(g, x, y, x + w, y + h, Palette.withAlpha(0xA3C0DC, 0.12f));
        // Fractions outside 0 to 1 are clamped; an empty fill leaves only the track.
        float fill = (float) (w * Math.clamp(fraction, 0.0, 1.0));
        if (fill <= 0) return;
        Draw.hGradient(g, x, y, x + fill, y + h, Palette.alpha(color, 0.55f), color);
        // The tip is at most 1.5 wide and never wider than the fill, so it never starts left of x.
        Draw.fill(g, x + fill - Math.min(fill, 1.5f), y, x + fill, y + h, Palette.mix(color, 0xFFFFFFFF, 0.5f));
    }

    /** The colour the book uses for a ramp's fill sprite; cyan for any other sprite. */
    public static int rampColor(Sprite fill) {
        // Ramps are matched by sprite identity; the first ramp whose fill is this sprite wins.
        for (Ramp ramp : Ramp.values()) {
            if (ramp.fill == fill) return ramp.base;
        }
        return CYAN;
    }

    /** A requirement's status mark: a mint disc when met, otherwise a ring filled clockwise to {@code progress}. */
    public static void status(GuiGraphics g, float cx, float cy, double progress, boolean met) {
        float r = 6f;
        if (met) {
            GuiShapes.disc(g, cx, cy, r, Palette.alpha(MINT, 0.9f));
            // The check mark is two strokes in the navy of the page, drawn over the mint disc.
            Draw.smoothLineGeom(g, cx - 3, cy, cx - 1, cy + 2.5f, 1.3f, NAVY);
            Draw.smoothLineGeom(g, cx - 1, cy + 2.5f, cx + 3.2f, cy - 2.5f, 1.3f, NAVY);
        } else {
            GuiShapes.arcAA(g, cx, cy, r - 1, r, 0, Math.PI * 2, 0, Palette.withAlpha(HAIR, 0.6f));
            double p = Math.clamp(progress, 0.0, 1.0);
            // The ring runs from angle 0 through the progress fraction of a full turn; at zero
            // nothing is added over the hair ring.
            if (p > 0) GuiShapes.arcAA(g, cx, cy, r - 1.6f, r, 0, Math.PI * 2 * p, 0.5f, CYAN);
        }
        Draw.endGeom(g);
    }

    /** An evolution node: a dark disc ringed by its progress; mint and glowing when ready, dim when locked. */
    public static void node(GuiGraphics g, float x, float y, double progress, boolean ready, boolean locked) {
        float r = 15f;
        if (ready) SceneFx.light(g, x, y, 30, 30, MINT, 0.35f);
        GuiShapes.disc(g, x, y, r, Palette.alpha(NAVY, 0.92f));
        GuiShapes.arcAA(g, x, y, r - 1, r, 0, Math.PI * 2, 0, Palette.withAlpha(HAIR, locked ? 0.3f : 0.6f));
        // Ready forces a full ring whatever the progress; a locked node shows no arc at all.
        double p = ready ? 1.0 : Math.clamp(progress, 0.0, 1.0);
        if (p > 0 && !locked) {
            GuiShapes.arcAA(g, x, y, r - 2.2f, r, 0, Math.PI * 2 * p, 0.5f, ready ? MINT : CYAN);
        }
        Draw.endGeom(g);
    }

    /** A key cap: the key's name in a small frame. */
    public static void keycap(GuiGraphics g, String key, int x, int y) {
        Component text = Component.literal(key);
        // The key cap is at least 14 wide, so a one-letter key sits in a square.
        int w = Math.max(14, width(text, "bold_10") + 8);
        Rect r = new Rect(x, y, w, 14);
        Draw.fill(g, r, 0x66081424);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), hair(g), Palette.withAlpha(HAIR, 0.7f));
        centered(g, text, r.x() + w / 2f, centerY("bold_10", r.y(), r.h()), w - 4, "bold_10", INK);
    }

    /** The width of a {@link #tag} for {@code text}. */
    public static int tagWidth(String text) {
        // The 10 is 5 pixels of padding on each side, matching the text's start at x + 5 in tag.
        return width(Component.literal(text.toUpperCase(Locale.ROOT)), "bold_10") + 10;
    }

    /** A tag: uppercase text in a frame of its colour. */
    public static void tag(GuiGraphics g, String text, float x, float y, int color) {
        int w = tagWidth(text);
        Draw.fill(g, x, y, x + w, y + 14, Palette.withAlpha(color, 0.12f));
        Draw.outline(g, x, y, w, 14, hair(g), Palette.alpha(color, 0.75f));
        text(g, Component.literal(text.toUpperCase(Locale.ROOT)), x + 5, centerY("bold_10", y, 14), w - 6, "bold_10", color);
    }

    /** A frame around a row's skill icon in its grade colour. */
    public static void gradeFrame(GuiGraphics g, Rect r, int color, float alpha) {
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), Math.max(hair(g), 0.6f), Palette.alpha(color, 0.7f * alpha));
        // Corner marks are 5 long, or a third of the width on narrow frames.
        float k = Math.min(5, r.w() / 3f);
        int corner = Palette.alpha(color, alpha);
        Draw.hline(g, r.x(), r.y(), k, 1f, corner);
        Draw.vline(g, r.x(), r.y(), k, 1f, corner);
        // The far corner strokes sit one pixel in, so their 1 pixel width stays inside the
        // rectangle.
        Draw.hline(g, r.right() - k, r.bottom() - 1, k, 1f, corner);
        Draw.vline(g, r.right() - 1, r.bottom() - k, k, 1f, corner);
    }

    /** The detail emblem's lens: a dark disc, a hair ring and the mastery arc in the grade colour. */
    public static void skillLens(GuiGraphics g, Rect r, double progress, int color) {
        float cx = r.x() + r.w() / 2f, cy = r.y() + r.h() / 2f;
        float radius = Math.min(r.w(), r.h()) / 2f - 1;
        GuiShapes.disc(g, cx, cy, radius, Palette.alpha(NAVY, 0.9f));
        GuiShapes.arcAA(g, cx, cy, radius - 1, radius, 0, Math.PI * 2, 0, Palette.withAlpha(HAIR, 0.6f));
        GuiShapes.arcAA(g, cx, cy, radius - 6, radius - 5.2f, 0, Math.PI * 2, 0, Palette.withAlpha(HAIR, 0.3f));
        double p = Math.clamp(progress, 0.0, 1.0);
        if (p > 0) GuiShapes.arcAA(g, cx, cy, radius - 3.2f, radius - 1.2f, 0, Math.PI * 2 * p, 0.5f, color);
        Draw.endGeom(g);
    }

    /** A preset cell: its number in a small frame, cyan when active, outlined when viewed. */
    public static void presetCell(GuiGraphics g, Rect r, int number, boolean active, boolean viewed, boolean hovered) {
        Draw.fill(g, r, active ? 0x661E5C96 : hovered ? 0x3D1E5C96 : 0x29081424);
        // Viewed takes precedence: a viewed cell is framed cyan when also active, amber otherwise.
        int edge = viewed ? (active ? CYAN : 0xFFFFC24D) : active ? Palette.alpha(CYAN, 0.7f)
                : Palette.withAlpha(HAIR, hovered ? 0.7f : 0.4f);
        // A viewed cell's frame is a full book pixel, heavier than the hairline.
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), viewed ? 1f : hair(g), edge);
        centered(g, Component.literal(Integer.toString(number)), r.x() + r.w() / 2f,
                centerY("bold_10", r.y(), r.h()), r.w(), "bold_10", active ? GLOW : viewed ? INK : MUTED);
    }
}
