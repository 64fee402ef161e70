package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.SpriteBatch;

import io.github.manasmods.tensura.util.client.RenderHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Shared helpers for the detail panes: clipped/fitted text, number formatting, an icon blit
 *  with a safe fallback, row math, and scroll clamping. */
public final class ViewUtil {

    /**
     * Caches resource lookups per location, including misses, so a missing texture is probed once
     * rather than every frame; entries are never evicted.
     */
    private static final Map<ResourceLocation, Boolean> ICON_EXISTS = new HashMap<>();
    private static final ResourceLocation MISSING_ICON =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/temp_textures/item/confused_rimuru.png");

    private ViewUtil() {}

    /** Draws {@code c} left-aligned at {@code x,y} clipped to {@code w} px (y+9 safe for
     *  the 8px font), so it never overdraws past its slot. */
    public static void clipped(GuiGraphics g, Font f, Component c, int x, int y, int w, int color) {
        if (w <= 0 || c == null) return;
        // The scissor spans y-1 to y+9 so the 8px glyphs plus a pixel of slack above stay inside
        // the clip.
        g.enableScissor(x, y - 1, x + w, y + 9);
        g.drawString(f, c, x, y, color, false);
        g.disableScissor();
    }

    /** Dead-centre {@code c} on {@code cx,y} but shrink it to fit {@code maxW} px (down to a
     *  ×0.5 floor) instead of overflowing the pane. Text that already fits draws at full size. */
    public static void fitted(GuiGraphics g, Font f, Component c, int cx, int y, int maxW, int color) {
        int natural = f.width(c);
        // Zero-width text takes this path too, which keeps the division in the scale below away
        // from zero.
        if (natural <= maxW || natural == 0) {
            g.drawString(f, c, cx - natural / 2, y, color, false);
            return;
        }
        // The scale never drops under 0.5, so very long text can still overflow maxW; e.g. maxW 40
        // over natural 160 gives 0.25, clamped to 0.5, drawing 80px wide.
        float s = Math.max(0.5f, (float) maxW / natural);
        g.pose().pushPose();
        // At s = 0.5 the text is 4px tall, so it is shifted down 2px to sit on the same centre
        // line as full-size text.
        g.pose().translate(cx, y + (8.0f - 8.0f * s) / 2.0f, 0.0f); // keep vertical centre on y
        g.pose().scale(s, s, 1.0f);
        // The x offset is in scaled space, so -natural/2 still centres on cx after the scale.
        g.drawString(f, c, -natural / 2, 0, color, false);
        g.pose().popPose();
    }

    /** {@link #clipped} anchored to the rect's right edge: draws {@code c} ending at
     *  {@code r.right()}, sliding it left but never past {@code r.x()} — so a long string
     *  caps at the slot's left edge. */
    public static void rightAligned(GuiGraphics g, Font f, Component c, Rect r, int y, int color) {
        int w = f.width(c);
        // For a string wider than the rect, x0 stops at r.x() and clipped() cuts the overflow on
        // the right.
        int x0 = Math.max(r.x(), r.right() - w);
        clipped(g, f, c, x0, y, r.right() - x0, color);
    }

    /** Shortened number via {@link RenderHelper#getShortenedNumber}; "-" for NaN/infinite,
     *  the plain rounded value if shortening fails. */
    public static Component num(double n) {
        if (Double.isNaN(n) || Double.isInfinite(n)) return Component.literal("-");
        try {
            return RenderHelper.getShortenedNumber(n);
        } catch (RuntimeException e) {
            return Component.literal(String.valueOf(Math.round(n)));
        }
    }

    /** 2-decimal figure. */
    public static Component dec(double n) {
        // Infinite values are not caught here and print through String.format as Infinity.
        if (Double.isNaN(n)) return Component.literal("-");
        return Component.literal(String.format(Locale.ROOT, "%.2f", n));
    }

    /** 0–1 progress as a whole percent ("50%"). */
    public static Component pct(double f) {
        // Input is clamped to 0–1 first, so 1.3 shows as "100%" and -0.2 as "0%"; NaN is not
        // filtered by the clamp.
        double c = Math.max(0.0, Math.min(1.0, f));
        return Component.literal((int) Math.round(c * 100.0) + "%");
    }

    /** Blits an icon at {@code size}×{@code size}, falling back to a known-good placeholder
     *  when {@code loc} is null or its texture doesn't exist. */
    public static void icon(GuiGraphics g, ResourceLocation loc, int x, int y, int size) {
        ResourceLocation use = (loc != null && exists(loc)) ? loc : MISSING_ICON;
        // Pending batched sprites are flushed before the direct blit so draw order on screen is
        // kept.
        SpriteBatch.flushForImmediate(g);
        // The whole texture is drawn at size×size with UV 0,0, so any source image is scaled to
        // the square.
        g.blit(use, x, y, 0.0f, 0.0f, size, size, size, size);
    }

    private static boolean exists(ResourceLocation loc) {
        return ICON_EXISTS.computeIfAbsent(loc,
                l -> Minecraft.getInstance().getResourceManager().getResource(l).isPresent());
    }

    /** How many rows of {@code step} px fit in {@code r}. */
    public static int rowsFit(Rect r, int step) {
        // A non-positive step yields 0 rather than dividing by zero.
        return step <= 0 ? 0 : Math.max(0, r.h() / step);
    }

    /** Clamps a scroll offset into [0, total-view]. */
    public static int clampScroll(int off, int total, int view) {
        // When content is shorter than the view, the upper bound becomes 0, so the offset is
        // always 0.
        return Math.max(0, Math.min(off, Math.max(0, total - view)));
    }
}
