/*
 * Recolours a fixed set of green-toned RGB values to blue ones and picks the body font, doing
 * nothing when the interface config is off. blue matches only the low 24 bits, so a colour matches
 * at any alpha, and the original alpha is put back on the result.
 */
package com.chad.tensuragui.client.compat.greatsage;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.UiFonts;

import net.minecraft.client.gui.Font;

/**
 * Maps known tints onto the blue palette, keeping each colour's alpha.
 * Unknown colours pass through untouched.
 */
public final class GreatSageTint {
    private GreatSageTint() {
    }

    public static int blue(int argb) {
        if (!InterfaceClientConfig.enabled()) {
            return argb;
        }
        int replacement = switch (argb & 0xFFFFFF) {
            case 0x020805, 0x02100A, 0x03100B, 0x03110C, 0x04140E -> 0xFF020A18;
            case 0x061C13, 0x0A1512, 0x0A1F17, 0x0B2419 -> 0xFF0B141D;
            case 0x071A12, 0x08221A -> 0xFF06122A;
            case 0x1A3A2A, 0x1F4A3A, 0x2A4438 -> 0xFF102C48;
            case 0x2E5C4C -> 0xFF1C6E8C;
            case 0x2E7D5B, 0x3FA88C -> 0xFF168BFF;
            case 0x3E5249, 0x4F6A5E, 0x5F7668 -> 0xFF536579;
            case 0x5FB068, 0x7BE08A, 0x8FE0A0, 0x9BF0A8 -> 0xFF63D8FF;
            case 0x6F8C7E, 0x7FA593, 0x8FA69A -> 0xFF788398;
            case 0x8FE9C0 -> 0xFF63D8FF;
            case 0xA8BCB0, 0xBFD4C9 -> 0xFFA9B7CC;
            case 0xDFFCEC -> 0xFFD8F6FF;
            default -> argb;
        };
        // Alpha comes from the input, so 0x807BE08A becomes 0x8063D8FF. The default case returns
        // argb unchanged.
        return (argb & 0xFF000000) | (replacement & 0xFFFFFF);
    }

    /** The Baskerville body face when smooth text is on, else {@code recorded}. */
    public static Font font(Font recorded) {
        // FontFaces.body gets the Baskerville face nearest to 10.
        return InterfaceClientConfig.enabled() && TextStyles.smooth()
                ? FontFaces.body(recorded, UiFonts.Family.BASKERVILLE.nearest(10f))
                : recorded;
    }
}
