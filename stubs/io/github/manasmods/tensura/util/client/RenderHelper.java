package io.github.manasmods.tensura.util.client;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in for Tensura's io.github.manasmods.tensura.util.client.RenderHelper: number formatting for the HUD. */
public final class RenderHelper {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Q"};

    private RenderHelper() {}

    /** 999 stays "999"; 1,234 becomes "1.2K", 5,600,000 "5.6M". */
    public static MutableComponent getShortenedNumber(double value) {
        double abs = Math.abs(value);
        int tier = 0;
        while (abs >= 1000 && tier < SUFFIXES.length - 1) {
            abs /= 1000;
            tier++;
        }
        String sign = value < 0 ? "-" : "";
        String text = tier == 0 ? sign + Math.round(abs)
                : sign + String.format(Locale.ROOT, "%.1f", Math.floor(abs * 10) / 10).replaceAll("\\.0$", "")
                        + SUFFIXES[tier];
        return Component.literal(text);
    }
}
