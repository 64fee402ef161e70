package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.widget.TButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client Skill Chronicle hooks: a pause-menu shortcut to the Chronicle and per-tick warm-up of its skin.
 */
public final class ChronicleClient {

    private ChronicleClient() {}

    public static void init() {
        // Lowest priority, so the shortcut is added after other listeners have run.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ChronicleClient::pauseShortcut);
        NeoForge.EVENT_BUS.addListener(ChronicleClient::warm);
    }

    /** Warms the Chronicle skin at the current GUI-scaled size while a player is present. */
    private static void warm(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Skipped with no player, so no skin is built on the title screen or while the mod is
        // disabled.
        if (mc.player == null || !InterfaceClientConfig.enabled()) return;
        // Called every tick at the current GUI-scaled size, so after a resize the skin is warmed
        // at the new size.
        ChronicleSkin.warm(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    /** Adds a Skill Chronicle button to the pause menu. */
    private static void pauseShortcut(ScreenEvent.Init.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!InterfaceClientConfig.enabled() || mc.player == null) return;
        // Only the full pause menu gets the button, not the reduced pause screen that hides it.
        if (!(e.getScreen() instanceof PauseScreen pause) || !pause.showsPauseMenu()) return;
        // The Chronicle is opened with the pause screen as its parent so closing returns there.
        e.addListener(new TButton(new Rect(12, 12, 164, 34),
            Component.translatable("tensura_gui.chronicle.shortcut"),
            () -> mc.setScreen(new ChronicleScreen(pause, MenuTab.STATUS)))
            .icon(Sprites.Icon.BOOK));
    }
}
