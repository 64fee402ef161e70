/*
 * Draws the shared menu content art: cards with a drop shadow, gradient body, border and style
 * accent, plus headers, badges, fill bars, ring meters and connector lines. card looks up the
 * active style on every call, so accents follow whichever UnifiedMenuScreen is open and fall back
 * to the CODEX look on any other screen. panel, badge and metric all build on card, and metric
 * also uses bar, so style accents reach every card-based element. No state is held; every method
 * is static.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared panel, card, badge and meter art for menu content, with accents varied by the active menu style.
 */
public final class StyleContentArt {

    /**
     * Fixed palette shared by the accents, the bar track and the connector lines.
     */
    public static final int CYAN = 0xFF38BDF8;
    public static final int LIGHT = 0xFF7DD3FC;
    public static final int INK = 0xFF020B1C;
    public static final int MUTED = 0xFF899AB3;

    private StyleContentArt() {
    }

    /**
     * Resolved from the current screen each call rather than cached, so a style change takes
     * effect on the next draw.
     */
    public static InvUiStyle style() {
        return Minecraft.getInstance().screen instanceof UnifiedMenuScreen screen ? screen.menuStyle()
                : InvUiStyle.CODEX;
    }

    public static boolean active() {
        return style() != InvUiStyle.CODEX;
    }

    /**
     * Styles whose accent is the pair of diagonal corner ticks in card.
     */
    public static boolean radial(InvUiStyle style) {
        return style == InvUiStyle.ORB_FAN || style == InvUiStyle.MAGIC_CIRCLE || style == InvUiStyle.ASTRAL_MAP;
    }

    public static void panel(GuiGraphics graphics, Rect rect) {
        card(graphics, rect, false, false);
    }

    /**
     * strong takes precedence over live for both the border and the gradient top colour; an empty
     * rect draws nothing, accents included.
     */
    public static void card(GuiGraphics graphics, Rect rect, boolean strong, boolean live) {
        if (rect.isEmpty()) {
            return;
        }
        InvUiStyle style = style();
        int border = strong ? LIGHT : live ? CYAN : 0xFF244C71;
        // Shadow drawn first and offset 2 right and 3 down so the gradient covers all of it except
        // the offset edge.
        Draw.fill(graphics, rect.x() + 2, rect.y() + 3, rect.right() + 2, rect.bottom() + 3, 0xA0020B1C);
        Draw.vGradient(graphics, rect.x(), rect.y(), rect.right(), rect.bottom(), strong ? 0xFF163A5A
                : live ? 0xFF132A58 : 0xF20E1B38, 0xF2060C1C);
        Draw.outline(graphics, rect.x(), rect.y(), rect.w(), rect.h(), Ui.px(), border);
        switch (style) {
            case SLASH -> {
                // Tick height is capped at the card height, so a card shorter than 14 never gets a
                // slash longer than itself.
                Draw.line(graphics, rect.x() + 5, rect.y(), rect.x(), rect.y() + Math.min(14, rect.h()), 1F, LIGHT);
                Draw.line(graphics, rect.right(), rect.bottom() - Math.min(14, rect.h()), rect.right() - 5,
                        rect.bottom(), 1F, CYAN);
            }
            case TREASURY_SHELVES -> InvUiArt.ledge(graphics, rect.x(), rect.bottom() - 1, rect.w());
            case BUILDERS_DOCK -> {
                Draw.hline(graphics, rect.x() + 3, rect.y() + 2, rect.w() - 6, Ui.px(), LIGHT);
                Draw.fill(graphics, rect.x() + rect.w() / 2F - 8, rect.bottom() - 2, rect.x() + rect.w() / 2F + 8,
                        rect.bottom(), 0xFF0369A1);
            }
            case MAGIC_CIRCLE, ASTRAL_MAP, ORB_FAN -> {
                Draw.line(graphics, rect.x(), rect.y() + 6, rect.x() + 6, rect.y(), Ui.px(), LIGHT);
                Draw.line(graphics, rect.right() - 6, rect.bottom(), rect.right(), rect.bottom() - 6, Ui.px(), CYAN);
            }
            case ARMORY -> Draw.outline(graphics, rect.x() + 2, rect.y() + 2, rect.w() - 4, rect.h() - 4, Ui.px(),
                    0xFF142D48);
            case BORDER_BELT -> {
                Draw.vline(graphics, rect.x(), rect.y(), rect.h(), 2F, strong ? LIGHT : CYAN);
                Draw.vline(graphics, rect.right() - 2, rect.y(), rect.h(), 2F, 0xFF0369A1);
            }
            case CATALOGUE -> Draw.vline(graphics, rect.x(), rect.y() + 3, rect.h() - 6, 1.5F,
                    strong ? LIGHT : 0xFF0284C7);
            // CODEX and any style not listed keep the plain bordered card.
            default -> {
            }
        }
    }

    public static void header(GuiGraphics graphics, Rect rect) {
        if (rect.isEmpty()) {
            return;
        }
        Draw.fill(graphics, rect.x() + 1, rect.y() + 1, rect.right() - 1, rect.bottom(), 0x90122D49);
        Draw.hline(graphics, rect.x() + 5, rect.bottom(), rect.w() - 10, Ui.px(), 0xFF23577B);
    }

    /**
     * The accent stripe is inset 2 from top and bottom but kept at least 1 tall for very short
     * badges.
     */
    public static void badge(GuiGraphics graphics, Rect rect, int color) {
        card(graphics, rect, false, false);
        Draw.vline(graphics, rect.x(), rect.y() + 2, Math.max(1, rect.h() - 4), 2F, color);
    }

    public static void bar(GuiGraphics graphics, Rect rect, double amount, int color) {
        Draw.fill(graphics, rect, INK);
        // Amount is clamped to 0..1 before scaling; for a width of 40, amount 0.5 fills 20, amount
        // 1.3 fills 40 and a negative amount fills 0, which skips the gradient and leaves only the
        // INK track.
        int fill = (int) Math.round(Math.clamp(amount, 0, 1) * rect.w());
        if (fill > 0) {
            Draw.hGradient(graphics, rect.x(), rect.y(), rect.x() + fill, rect.bottom(),
                    Palette.mix(color, INK, 0.6F), color);
        }
    }

    public static void orb(GuiGraphics graphics, Rect rect, double amount, int color, Component label,
            String value) {
        float x = Ui.snap(rect.x() + rect.w() / 2F);
        float y = Ui.snap(rect.y() + rect.h() / 2F);
        // Radius fits the smaller side with a 2 unit margin; a 40 by 30 rect gives 13.
        float radius = Math.min(rect.w(), rect.h()) / 2F - 2F;
        Draw.disc(graphics, x, y, radius, 0xEE06142B);
        Draw.ring(graphics, x, y, radius - 2F, radius, 0xFF153C59);
        // The arc sweeps the clamped amount times a full turn starting at angle 0, so 0.25 draws a
        // quarter ring.
        Draw.arc(graphics, x, y, radius - 3F, radius, 0, Math.clamp(amount, 0, 1) * Math.PI * 2, color);
        // Label and value are fitted to 1.5 times the radius so they stay inside the disc.
        InvUiArt.fittedCentered(graphics, label, x, y - 8F, (int) (radius * 1.5), color, true);
        InvUiArt.fittedCentered(graphics, Component.literal(value), x, y + 3F, (int) (radius * 1.5), 0xFFEFE6CF,
                true);
    }

    public static void metric(GuiGraphics graphics, Rect rect, Component label, double current, double max,
            int color) {
        badge(graphics, rect, color);
        InvUiArt.fitted(graphics, label, rect.x() + 7, rect.y() + 5, rect.w() - 14, color, true);
        InvUiArt.fitted(graphics, Component.literal(
                Fmt.shortPair(current, max)), rect.x() + 7, rect.y() + 17, rect.w() - 14, 0xFFEFE6CF, true);
        // A max of zero or below shows an empty bar instead of dividing by it.
        bar(graphics, new Rect(rect.x() + 6, rect.bottom() - 7, rect.w() - 12, 3), max <= 0 ? 0 : current / max,
                color);
    }

    /**
     * Endpoints are snapped before drawing; live links use the brighter LIGHT colour.
     */
    public static void link(GuiGraphics graphics, float ax, float ay, float bx, float by, boolean live) {
        Draw.line(graphics, Ui.snap(ax), Ui.snap(ay), Ui.snap(bx), Ui.snap(by), Ui.px(),
                live ? LIGHT : 0xFF245271);
    }
}
