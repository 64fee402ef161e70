package com.chad.tensuragui.client.rebirth.art;

import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** The Rebirth serif and sans font families, addressed by size. */
public final class RebirthFonts {
    public static final ResourceLocation HEADING_XL = rl("serif_20");
    public static final ResourceLocation HEADING_XL16 = rl("serif_16");
    public static final ResourceLocation HEADING_14 = rl("serif_14");

    private RebirthFonts() {}

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_gui", path);
    }

    /** The serif font for a size; sizes without their own cut use serif_9. */
    public static ResourceLocation font(int size) {
        return switch (size) {
            // Only these sizes have a serif cut; any other size, including 9, resolves to serif_9.
            case 8, 10, 12, 14, 16, 20, 24, 28, 36, 44 -> rl("serif_" + size);
            default -> rl("serif_9");
        };
    }

    /** True when the GUI scale is below 1.5; false if the window can't be queried. */
    public static boolean oneX() {
        try {
            // Catches errors so this can be called before the client window exists, reporting
            // false then.
            return Minecraft.getInstance().getWindow().getGuiScale() < 1.5;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** Copy the component in the serif at size {@code px}, not bold. */
    public static MutableComponent text(Component c, int px) {
        // Bold is forced off because bold would alter the glyph width measured for the serif.
        return c.copy().withStyle(s -> s.withFont(font(px)).withBold(false));
    }

    /** Copy the component in the sans at size {@code px}. */
    public static MutableComponent sans(Component c, int px) {
        return c.copy().withStyle(s -> s.withFont(sansId(px)));
    }

    /** The sans font for size {@code px}. */
    public static ResourceLocation sansId(int px) {
        // No fallback: the caller must pass a size that has a sans font.
        return rl("sans_" + px);
    }

    /** A line's rendered width in the serif at {@code px}. */
    public static int width(Component c, int px) {
        return TextStyles.font().width(text(c, px));
    }

    /** Serif sizes, largest first. */
    public static final int[] LADDER = {44, 36, 28, 24, 20, 16, 14, 12, 10, 9, 8};

    /** The largest ladder size ≤ {@code max} whose width fits {@code maxWidth}. */
    public static int fitSize(Component c, int maxWidth, int max) {
        // If max is below 8 no ladder size qualifies and 8 is returned anyway.
        int last = LADDER[LADDER.length - 1];
        for (int s : LADDER) {
            if (s <= max) {
                if (width(c, s) <= maxWidth) {
                    return s; // first (largest) fit
                }
                // Tracks the smallest size still within max so an overflow falls back to it; with
                // max 12 and nothing fitting, the result is 8.
                last = s;
            }
        }
        return last; // nothing fits: the smallest allowed size
    }
}
