package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.rebirth.tree.EvolutionTreeScreen;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Whether world rendering may be skipped: a rebirth screen currently hides
 * the world and the skip option is enabled.
 */
public final class RebirthWorldSkip {
    private RebirthWorldSkip() {}

    public static boolean skip() {
        // Checks the screen first, so the config is read only while a rebirth screen is open.
        return hidesWorld(Minecraft.getInstance().screen)
                && InterfaceClientConfig.enabled()
                && InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_SKIP_WORLD);
    }

    private static boolean hidesWorld(@Nullable Screen screen) {
        // && binds tighter than ||, so each screen type is paired with its own worldHidden check;
        // null matches neither.
        return screen instanceof TempestReincarnationScreen rebirth && rebirth.worldHidden()
                || screen instanceof EvolutionTreeScreen tree && tree.worldHidden();
    }
}
