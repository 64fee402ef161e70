/*
 * Paints a vertical sidebar tab inside rect in two pose scopes: first the frame and label under a
 * quarter-turn rotation, then a back sigil near the top. Each scope pops its pose in finally, so
 * the caller's transform is restored even if painting throws.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.frontend.MenuControls;
import com.chad.tensuragui.client.layout.Rect;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Paints a sidebar tab: a frame turned a quarter turn holding its label, and a
 * back sigil that is flipped when {@code opposite}.
 */
public final class SidebarTabSkin {
    private SidebarTabSkin() {}

    public static void paint(GuiGraphics graphics, Rect rect, String label,
                             boolean opposite, boolean active, boolean hovered) {
        graphics.pose().pushPose();
        try {
            // Moving to the top right corner and rotating 90 degrees sends local x down the tab
            // and local y leftward, so a frame rect.h long and rect.w wide covers the rect.
            graphics.pose().translate(rect.right(), rect.y(), 0.0F);
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(90.0F));
            MenuControls.frame(graphics, 0, 0, rect.h(), rect.w(), active,
                    hovered ? 1.0F : 0.0F, false, false, 1.0F);
            int ink = MenuControls.textColor(active, hovered, false);
            // tracked() accepts rotated poses, which draw() rejects; the label sits 62 percent
            // along the tab, centred across it, and the game font is used only on fallback.
            if (!SceneType.tracked(graphics, label, SceneType.Face.DISPLAY,
                    rect.h() * 0.62F, rect.w() / 2.0F, 8.0F, 0.8F, ink, 0)) {
                AbyssType.centered(graphics, label, rect.h() * 0.62F,
                        (rect.w() - 8) / 2.0F, rect.h() * 0.45F, 8.0F, 0.8F, ink);
            }
        } finally {
            graphics.pose().popPose();
        }

        graphics.pose().pushPose();
        try {
            // The sigil is centred across the tab 28 percent down, flipped half a turn when
            // opposite, with 0.4 passed instead of 1 for inactive tabs.
            graphics.pose().translate(rect.centerX(), rect.y() + rect.h() * 0.28F, 0.0F);
            if (opposite) graphics.pose().mulPose(Axis.ZP.rotationDegrees(180.0F));
            RunicIcons.paint(graphics, RunicIcons.Symbol.BACK, 0.0F, 0.0F, 14.0F,
                    hovered, active ? 1.0F : 0.4F);
        } finally {
            graphics.pose().popPose();
        }
    }
}
