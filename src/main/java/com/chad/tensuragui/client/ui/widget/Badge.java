package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssType;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.NotificationBadgeArt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Small status badges drawn at a control's corner: attention count, count pill,
 * evolution and claim markers.
 */
public final class Badge {
    private Badge() {
    }

    /** Attention badge with a count label, pinned to the anchor's top-right corner. */
    public static void attention(GuiGraphics graphics, int count, Rect anchor, float opacity) {
        // Nothing is drawn for a zero or negative count, near-zero opacity, or an anchor shorter
        // than 20.
        if (count <= 0 || opacity < 0.004F || anchor.h() < 20) return;
        int width = NotificationBadgeArt.width(count);
        int height = NotificationBadgeArt.HEIGHT;
        float x = anchor.right() - width - 3;
        float y = anchor.y() + 2;
        // Mask texture is rasterised at the on-screen pixel size.
        float scale = Math.max(0.25F, (float) (Ui.guiScale() * Math.abs(
                graphics.pose().last().pose().m00())));
        // The size is part of the cache key, so each distinct pixel size gets its own mask
        // texture; sides are at least 8.
        int pixelWidth = Math.max(8, Math.round(width * scale));
        int pixelHeight = Math.max(8, Math.round(height * scale));
        MaskTextures.Sprite sprite = MaskTextures.get(
                "notification-count-v1-" + pixelWidth + "-" + pixelHeight, pixelWidth,
                pixelHeight,
                () -> NotificationBadgeArt.masks(pixelWidth, pixelHeight));
        // Dark base, a faint tint over it, then the second mask channel in the tint.
        MaskTextures.draw(graphics, sprite, 0, x, y, width, height, 0xFF020A18,
                opacity * 0.97F);
        // Drawn over the same mask channel as the base, adding a faint tint over the dark fill.
        MaskTextures.draw(graphics, sprite, 0, x, y, width, height, 0xFFFF6F61,
                opacity * 0.13F);
        MaskTextures.draw(graphics, sprite, 1, x, y, width, height, 0xFFFF6F61,
                opacity * 0.80F);
        AbyssType.centered(graphics, NotificationBadgeArt.label(count), x + width / 2F,
                y + 4.5F, width - 6, 9F, 0F, Palette.alpha(0xFFFF6F61, opacity));
    }

    /** Count pill, capped at {@code "99+"}; returns its width. */
    public static int count(GuiGraphics graphics, int count, int x, int y) {
        String text = count > 99 ? "99+" : String.valueOf(count);
        // Width is the text plus 6 of padding, at least 11.
        int width = Math.max(11, TextStyles.miniWidth(text) + 6);
        Draw.sprite(graphics, Sprites.Menu.BADGE_COUNT, x, y, width, 8);
        TextStyles.miniCentered(graphics, text, x + width / 2f, y + 1.5f, 0xFFFFFFFF);
        return width;
    }

    /** Evolution badge over an azure glow. */
    public static void evo(GuiGraphics graphics, int x, int y, float opacity) {
        Glow.AZURE.draw(graphics, x + 4, y + 4, 6f, 0.8f * opacity);
        Draw.sprite(graphics, Sprites.Menu.BADGE_EVO, x, y);
    }

    /** Claim badge. */
    public static void claim(GuiGraphics graphics, int x, int y) {
        Draw.sprite(graphics, Sprites.Menu.BADGE_CLAIM, x, y);
    }
}
