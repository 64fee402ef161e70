package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The themed tooltip skin: recolors vanilla tooltip frames on opted-in screens
 * and repaints deferred tooltips in the mod's fonts inside the themed frame.
 */
public final class ThemedTooltip {

    public static final int ITEM_BG = 0xFF030609;
    public static final int ITEM_BORDER_TOP = 0xE063D8FF;
    public static final int ITEM_BORDER_BOTTOM = 0xC0536579;

    /**
     * Screens whose vanilla tooltips get the themed frame colors, registered
     * through {@link #themeScreens}. No matches, no behavior change.
     */
    private static final List<Predicate<Screen>> THEMED = new CopyOnWriteArrayList<>();

    private ThemedTooltip() {}

    public static void themeScreens(Predicate<Screen> rule) {
        THEMED.add(rule);
    }

    private static boolean force;

    /**
     * True while renderItem or renderVanilla is inside vanilla's tooltip call, so the color
     * handler themes that tooltip whatever screen is open. Otherwise only the Tempest skin on a
     * screen matching a registered rule qualifies; a null screen never does.
     */
    public static boolean themed(@Nullable Screen screen) {
        if (force) return true;
        if (screen == null || Ui.skin() != Ui.Skin.TEMPEST) return false;
        for (Predicate<Screen> rule : THEMED) if (rule.test(screen)) return true;
        return false;
    }

    /** Vanilla frame colors -> the themed frame colors. */
    public static void onTooltipColor(RenderTooltipEvent.Color event) {
        if (themed(Minecraft.getInstance().screen)) {
            event.setBackground(ITEM_BG);
            event.setBorderStart(ITEM_BORDER_TOP);
            event.setBorderEnd(ITEM_BORDER_BOTTOM);
        }
    }

    /**
     * Item tooltips through vanilla, with {@link #force} on so the
     * frame-color handler skins them.
     */
    public static void renderItem(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
        // Reset in finally so an exception thrown while drawing cannot leave every later vanilla
        // tooltip forced into the themed colors.
        force = true;
        try {
            g.renderTooltip(font, stack, x, y);
        } finally {
            force = false;
        }
    }

    /** Component list tooltips through vanilla, skinned the same way. */
    public static void renderVanilla(GuiGraphics g, Font font, List<Component> lines, int x, int y) {
        force = true;
        try {
            g.renderComponentTooltip(font, lines, x, y);
        } finally {
            force = false;
        }
    }

    // Deferred repaint: a deposit lives until the screen finishes rendering,
    // then paints on top of it in the same frame.
    @Nullable
    private static List<Component> pending;
    private static int pendingX;
    private static int pendingY;

    /** While the chronicle screen paints its canvas, the position is in canvas space;
     * convert it to screen space for the repaint, which runs outside the viewport matrix. */
    public static void defer(List<Component> lines, int mouseX, int mouseY) {
        // The chronicle canvas draws under its own viewport transform, so a position taken during
        // that pass is mapped to screen space here; the repaint happens after that transform is
        // gone.
        if (Minecraft.getInstance().screen instanceof ChronicleScreen cs && cs.paintingCanvas()) {
            mouseX = cs.viewport().screenX(mouseX);
            mouseY = cs.viewport().screenY(mouseY);
        }
        // Only one deposit is kept: a later defer in the same frame replaces the earlier lines and
        // position.
        pending = lines;
        pendingX = mouseX;
        pendingY = mouseY;
    }

    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // Cleared before painting so a deposit is shown for exactly one frame and never carries
        // over to the next screen render. Null or empty lines paint nothing.
        List<Component> lines = pending;
        pending = null;
        if (lines == null || lines.isEmpty()) return;
        GuiGraphics g = event.getGuiGraphics();
        g.pose().pushPose();
        // Lifted to z 400 so the box draws above items and widgets the screen has already painted.
        g.pose().translate(0, 0, 400);
        try {
            SmoothText.run(g, () -> SpriteBatch.run(g, () -> render(g, lines, pendingX, pendingY)));
        } finally {
            g.pose().popPose();
        }
    }

    /** The size this box will paint at when wrapped to the screen width. */
    public static int[] size(List<Component> lines) {
        // The wrap width is capped at 300 and never falls below 1, so a very narrow GUI still
        // gives font.split a positive width.
        Layout layout = layout(lines, Math.max(1, Math.min(300, Ui.guiWidth() - 24)));
        return new int[]{layout.width, layout.height};
    }

    private record Row(Font font, FormattedCharSequence text, float y, int color) {}
    private record Layout(List<Row> rows, int width, int height, float divider) {}

    private static Font font(boolean title) {
        Font base = Minecraft.getInstance().font;
        return UiFonts.choice() == UiFonts.Choice.PIXEL ? base
            : FontFaces.body(base, ResourceLocation.fromNamespaceAndPath(
                "tensura_gui", title ? "serif_10" : "baskerville_10"));
    }

    /** Lifts dark text colors so they read on the dark frame. */
    private static Component readable(Component component, boolean title) {
        MutableComponent out = Component.empty();
        component.visit((style, text) -> {
            // Unstyled text takes the row's default color: cyan for the title line, off-white for
            // body lines.
            int color = style.getColor() == null ? (title ? 0xFF63D8FF : 0xFFF4F1E8)
                : style.getColor().getValue();
            int r = color >> 16 & 0xFF;
            int g = color >> 8 & 0xFF;
            int b = color & 0xFF;
            // Rec. 709 luma on 0-255 channels; under 120 the color is lifted. For example 0x404040
            // gives luma 64, and its spread is 0, under 35, so it becomes the fixed gray.
            float luma = 0.2126f * r + 0.7152f * g + 0.0722f * b;
            if (luma < 120) color = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 35
                ? 0xFFA9B7CC // dark neutral: a fixed light gray
                : Palette.readableText(0xFF000000 | color);
            // Alpha is stripped because a text color holds only RGB.
            out.append(Component.literal(text).withStyle(style.withColor(color & 0xFFFFFF)));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    private static Layout layout(List<Component> lines, int wrap) {
        List<Row> rows = new ArrayList<>();
        int width = 0;
        // Row y values are measured from the top of the box, so the first row starts at PAD.
        float y = PAD;
        float divider = -1;
        for (int i = 0; i < lines.size(); i++) {
            boolean title = i == 0;
            Font font = font(title);
            Component line = readable(lines.get(i), title);
            float[] band = TextStyles.inkBand(font, Style.DEFAULT_FONT, line.getString());
            // The line step follows the ink band of the line's text and never drops below 7, so
            // rows with short glyphs do not collapse. Each wrapped row then adds 4 more.
            float advance = Math.max(7, band[1] - band[0]);
            for (FormattedCharSequence row : font.split(line, wrap)) {
                // Subtracting band[0] places the top of the ink, not the font's nominal top, at y.
                rows.add(new Row(font, row, y - band[0], title ? 0xFF63D8FF : 0xFFF4F1E8));
                width = Math.max(width, font.width(row));
                y += advance + 4;
            }
            // The divider goes only under the title and only when body lines follow; -1 means
            // none.
            if (title && lines.size() > 1) { divider = y + 1; y += 7; }
        }
        return new Layout(rows, width + PAD * 2,
            Math.max(PAD * 3, (int) Math.ceil(y - 4 + PAD)), divider);
    }

    // Rows advance from each line's ink band instead of a fixed line step.
    private static final int PAD = 8;

    public static void render(GuiGraphics g, List<Component> lines, int mouseX, int mouseY) {
        Layout layout = layout(lines, Math.max(1, Math.min(300, g.guiWidth() - PAD * 3)));

        Rect rect = TooltipSkin.place(g.guiWidth(), g.guiHeight(), mouseX, mouseY,
            layout.width, layout.height);
        paint(g, layout, rect.x(), rect.y(), rect.w(), rect.h());
    }

    /** Painted inside a given box, pinned-width, growing taller when the text needs it. */
    public static void render(GuiGraphics g, List<Component> lines, int x, int y, int w, int minH) {
        // Wrap to the pinned inner width; the height grows past minH when the text needs more
        // room.
        Layout layout = layout(lines, Math.max(1, w - PAD * 2));
        paint(g, layout, x, y, w, Math.max(minH, layout.height));
    }

    private static void paint(GuiGraphics g, Layout layout, int x, int y, int w, int h) {
        frame(g, x, y, w, h);
        // The divider is drawn one device pixel thick, across the inner width.
        if (layout.divider >= 0)
            Draw.hline(g, x + PAD, y + layout.divider, w - PAD * 2, Ui.px(),
                Palette.alpha(0xFF536579, 0.55f));
        for (Row row : layout.rows)
            g.drawString(row.font, row.text, x + PAD, y + row.y, row.color, false);
    }

    /** The themed frame itself, shared with any other owner-drawn tooltip. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        TooltipSkin.frame(g, x, y, w, h);
    }
}
