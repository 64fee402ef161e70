package com.chad.tensuragui.client.compat.stextras;

import com.chad.tensuragui.client.menu.MenuScreenSwap;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.crypticdev.stextras.client.screen.STSkillLockScreen;
import org.crypticdev.stextras.storage.STExtarsStorage;

/**
 * ST Extras launchers wired into the menu: opening its prestige screen and its skill-lock browser, and the
 * soul-grade / reincarnation-essence status lines.
 */
public final class StExtrasCompat {
    private StExtrasCompat() {}

    /** Open ST Extras' prestige screen. */
    public static void openPrestige() {
        // Intentional direct-open: bypass the screen swap once.
        MenuScreenSwap.bypassStExtrasOnce();
        // -5 is passed to ScreenHelper as the prestige screen's id.
        ScreenHelper.openScreen(-5);
    }

    /** Open ST Extras' skill-lock browser via its own {@code STSkillLockScreen}. */
    public static void openSkillLock() {
        // Intentional direct-open: bypass the screen swap once.
        MenuScreenSwap.bypassStExtrasOnce();
        ScreenHelper.openScreen(new STSkillLockScreen());
    }

    /** Append ST Extras' soul-grade / reincarnation-essence rows to a status card. */
    public static void statusLines(List<Component> out) {
        // If the first row is added and the second read throws, the soul-grade row stays in the
        // list.
        try {
            out.add(Component.translatable("tensura_gui.menu.status.soul_grade",
                    STExtarsStorage.Player.getSoulGrade()));
            out.add(Component.translatable("tensura_gui.menu.status.reincarnation_essence",
                    STExtarsStorage.Player.getReincarnationEssence()));
        } catch (RuntimeException | LinkageError ignored) {
            // ST Extras is unavailable on this runtime — leave the card's rows unchanged
        }
    }
}
