/*
 * Draws the progression screens' chrome for each InvUiStyle: background paints the style's
 * backdrop, page frames a content rectangle and places its title and optional subtitle, and
 * control draws one tab or button hit from an entry's icon and label. Each method picks its art
 * with a switch or if-chain on the style, and styles without a case get a plain panel or nothing.
 * Every pose push is matched by a pop in the same method, so the caller's transform comes back
 * unchanged.
 */
package com.chad.tensuragui.client.invui.layout;

import com.chad.tensuragui.client.invui.Hit;
import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.LayoutParts;
import com.chad.tensuragui.client.invui.SurvivalLayout;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/** Style-specific backgrounds, page frames and controls for the progression screens. */
public final class ProgressionFrame {
    private ProgressionFrame() {}

    public static void background(GuiGraphics graphics, InvUiStyle style, int sourceWidth,
            int sourceHeight, LayoutParts parts, int xpLevel) {
        int originX = parts.ox(LayoutParts.Part.MAIN);
        int originY = parts.oy(LayoutParts.Part.MAIN);
        int[] bounds = parts.box(LayoutParts.Part.MAIN);
        graphics.pose().pushPose();
        graphics.pose().translate(originX, originY, 0);
        switch (style) {
            case SLASH -> {
                // The same sheared height goes to shear and slab so the slab sits under the band
                // that the shear drew.
                SlashUi.shear(graphics, Math.round(0.2593f * sourceHeight));
                SlashUi.slab(graphics, Math.round(0.2593f * sourceHeight), sourceHeight);
                TextStyles.heading(graphics, "Tempest Codex", 20, 66, 0xFFF4F1E8, 12);
            }
            case ORB_FAN -> {
                // The orb row sourceHeight - OY and rim 326 match the survival fan layout's cy and
                // RIM, so this backdrop lines up with the fan the inventory draws.
                FanUi.wedge(graphics, sourceHeight - FanUi.OY, 326);
                FanUi.wheelBand(graphics, sourceHeight - FanUi.OY);
                InvUiArt.orb(graphics, FanUi.OX, sourceHeight - FanUi.OY, FanUi.ORB, xpLevel);
            }
            case ASTRAL_MAP -> {
                AstralUi.sky(graphics, sourceWidth, sourceHeight);
                for (float radius : new float[] { 80, 125, 170 }) {
                    Draw.ring(graphics, sourceWidth * 0.573f, sourceHeight * 0.48f,
                            radius, radius + 0.5f, 0x806E6545);
                }
            }
            case BORDER_BELT -> new BeltUi.Rim(sourceWidth, sourceHeight).draw(graphics);
            case MAGIC_CIRCLE -> {
                // Radius is half the MAIN width plus 2, never below 120: a 300-wide box gives 152,
                // a 200-wide box gives 102, which becomes 120.
                float radius = Math.max(120, (bounds[2] - bounds[0]) / 2f + 2);
                CircleUi.ring(graphics, (bounds[0] + bounds[2]) / 2f,
                        (bounds[1] + bounds[3]) / 2f, radius);
            }
            case BUILDERS_DOCK -> InvUiArt.window(graphics, 16, sourceHeight - 122,
                    sourceWidth - 16, sourceHeight - 14, 0);
            case ARMORY, TREASURY_SHELVES -> InvUiArt.window(graphics, bounds[0] + 1,
                    bounds[1] + 1, bounds[2] - 1, bounds[3] - 1, 26);
            case CATALOGUE -> {
                // Needs sourceWidth of at least 354, or Math.clamp throws because its bounds
                // cross; e.g. width 800 and bounds[0] 600 clamp 601 to 446, putting the rail at x
                // 770.
                int left = Math.clamp(bounds[0] + 1, 0, sourceWidth - 354) + 324;
                CatalogueUi.rail(graphics, left, bounds[1] + 9, bounds[3] - 6);
            }
            default -> {
            }
        }
        // Undoes the MAIN-origin translation for every case, including the default one that draws
        // nothing.
        graphics.pose().popPose();
    }

    public static void page(GuiGraphics graphics, InvUiStyle style, Rect rect,
            Component title, Component subtitle) {
        int x = rect.x(), y = rect.y(), w = rect.w(), h = rect.h();
        switch (style) {
            case SLASH -> {
                graphics.pose().pushPose();
                graphics.pose().translate(x + 9, y, 0);
                // Multiplying in m10 shears x by -0.025 per unit of y, so lower rows of the panel
                // shift left; drawing at -9 after translating by x + 9 keeps the top-left at x.
                graphics.pose().last().pose().mul(new Matrix4f().m10(-0.025f));
                InvUiArt.panel(graphics, -9, 0, w + 14, h);
                Draw.vline(graphics, -9, 0, h, 2, 0xFF63D8FF);
                graphics.pose().popPose();
            }
            case ORB_FAN -> {
                InvUiArt.panel(graphics, x, y, w, h);
                Draw.arc(graphics, x + 10, y + 10, 11, 12.5f, Math.PI, Math.PI * 1.5,
                        0xFF63D8FF); // quarter-circle corner accent
            }
            case ASTRAL_MAP -> {
                InvUiArt.panel(graphics, x, y, w, h);
                // One small active node is drawn on each of the four corners.
                for (int nx : new int[] { x, rect.right() }) {
                    for (int ny : new int[] { y, rect.bottom() }) {
                        InvUiArt.node(graphics, nx, ny, 3, true, false);
                    }
                }
            }
            case ARMORY, CATALOGUE, BORDER_BELT -> InvUiArt.window(graphics, x, y,
                    rect.right(), rect.bottom(), 0x1B);
            case TREASURY_SHELVES -> {
                InvUiArt.window(graphics, x, y, rect.right(), rect.bottom(), 0x1B);
                InvUiArt.ledge(graphics, x + 4, rect.bottom() - 4, w - 8);
            }
            case BUILDERS_DOCK -> {
                InvUiArt.window(graphics, x, y, rect.right(), rect.bottom(), 0x1B);
                DockUi.tab(graphics, x + 12, y - 18, 112, 19, true, false);
            }
            case MAGIC_CIRCLE -> {
            }
            default -> InvUiArt.panel(graphics, x, y, w, h);
        }
        // Only pages at least 500 wide reach the 30 threshold, getting a 12-scale title at y + 22
        // and a subtitle; a 480-wide page gets island 22, a 9-scale title at y + 15 and no
        // subtitle.
        int island = w >= 500 ? 31 : w >= 450 ? 22 : 18;
        int controlsObstacle = w - 55;
        int titleScale = island >= 30 ? 12 : 9;
        int titleBaseline = y + (island >= 30 ? 22 : 15);
        TextStyles.headingCentered(graphics, title, x + w / 2f - 4, titleBaseline,
                0xFFF4F1E8, titleScale);
        // The subtitle is drawn only when it fits whole within min(100, (w - 55) / 4); for w 520
        // that limit is 100, so clipping never cuts it.
        if (island >= 30 && TextStyles.width(subtitle) < Math.min(100, controlsObstacle / 4)) {
            TextStyles.clipped(graphics, subtitle, x + 12, y + 12,
                    Math.min(100, controlsObstacle / 4), Palette.muted(), true);
        }
    }

    public static void control(GuiGraphics graphics, InvUiStyle style, Hit hit, SurvivalLayout.Entry entry,
            boolean active, boolean hovered) {
        // A negative index marks a bare icon button: a plain plaque with the icon stretched to the
        // hit minus 2 pixels per side, ignoring style and active.
        if (hit.index() < 0) {
            InvUiArt.plaque(graphics, hit.x(), hit.y(), hit.w(), hit.h(), false, hovered);
            if (entry.icon() != null) {
                Draw.sprite(graphics, entry.icon(), hit.x() + 2, hit.y() + 2,
                        hit.w() - 4, hit.h() - 4);
            }
            return;
        }
        boolean tab = hit.kind() == Hit.Kind.TAB;
        if (tab && style == InvUiStyle.SLASH && hit.w() > 40) {
            float shearedLocalX = hit.x() + 2.8523f - 14f + 4f;
            graphics.pose().pushPose();
            graphics.pose().translate(shearedLocalX, 0, 0);
            // After the shear, translating by 0.2593 * hit.y cancels the shear at the row's top,
            // so the top edge stays at shearedLocalX and lower pixels lean left; the icon is drawn
            // after the pop, unsheared.
            graphics.pose().last().pose().mul(new Matrix4f().m10(-0.2593f));
            graphics.pose().translate(0.2593f * hit.y(), 0, 0);
            SlashUi.listRow(graphics, hit.y(), entry.label(), active, hovered);
            graphics.pose().popPose();
            if (entry.icon() != null) {
                Draw.sprite(graphics, entry.icon(), hit.x() + hit.w() - 26, hit.y() + 3);
            }
        } else if ((style == InvUiStyle.ORB_FAN || style == InvUiStyle.MAGIC_CIRCLE
                || style == InvUiStyle.ASTRAL_MAP) && hit.w() <= 30) {
            if (style == InvUiStyle.ASTRAL_MAP) {
                AstralUi.galaxy(graphics, hit.cx(), hit.cy(), active, hovered);
            } else {
                InvUiArt.node(graphics, hit.cx(), hit.cy(), active ? 12.5f : 10.5f,
                        active, hovered);
            }
            if (entry.icon() != null) {
                Draw.sprite(graphics, entry.icon(), hit.cx() - 8, hit.cy() - 8);
            }
            // Only astral tabs get a name under the galaxy, limited to 96 pixels wide.
            if (style == InvUiStyle.ASTRAL_MAP && tab) {
                AstralUi.nameUnder(graphics, entry.label(), hit.cx(), hit.y() + hit.h() + 3,
                        96, 0xFFF4F1E8);
            }
        } else if (style == InvUiStyle.BUILDERS_DOCK && tab) {
            DockUi.tab(graphics, hit.x(), hit.y(), hit.w(), hit.h(), active, hovered);
            if (entry.icon() != null) {
                Draw.sprite(graphics, entry.icon(), hit.x() + 4, hit.y() + 2);
            }
            // The label starts after the icon and is fitted into the hit width minus 26.
            InvUiArt.fitted(graphics, entry.label(), hit.x() + 23, hit.y() + 6, hit.w() - 26,
                    active ? 0xFFD8F6FF : 0xFFEFE6CF, true);
        } else if (hit.w() < 30) {
            InvUiArt.plaque(graphics, hit.x(), hit.y(), hit.w(), hit.h(), active, hovered);
            // The icon side is the smallest of 16, width - 4 and height - 2: a 20x14 hit gives 12,
            // centred 4 and 1 pixels in; a side of 0 or less skips the icon.
            int icon = Math.min(16, Math.min(hit.w() - 4, hit.h() - 2));
            if (entry.icon() != null && icon > 0) {
                Draw.sprite(graphics, entry.icon(), hit.x() + (hit.w() - icon) / 2,
                        hit.y() + (hit.h() - icon) / 2, icon, icon);
            }
        } else {
            // Wide hits of any other kind get a plaque holding both icon and label.
            InvUiArt.plaque(graphics, hit, entry.icon(), entry.label(), active, hovered);
        }
    }
}
