package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.ui.Ui;

/**
 * Client options of the rebirth screen.
 */
public final class RebirthConfig {

    private RebirthConfig() {}

    /** Whether the rebirth screen is shown instead of Tensura's own reincarnation screen. */
    public static boolean screenEnabled() {
        // Both the global interface switch and the rebirth option must be on.
        return InterfaceClientConfig.enabled()
                && InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_SCREEN);
    }

    /** Whether sealing the rite takes two clicks. */
    public static boolean sealTwoClicks() {
        return InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_SEAL_TWO_CLICKS);
    }

    /** Whether the opening animation runs; never with reduced motion. */
    public static boolean openingAnimation() {
        // Reduced motion always wins over the option.
        return InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_OPENING_ANIMATION)
                && !Ui.reducedMotion();
    }

    public static boolean reducedMotion() {
        return Ui.reducedMotion();
    }
}
