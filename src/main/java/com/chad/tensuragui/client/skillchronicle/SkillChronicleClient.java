/*
 * Registers the key that opens the Skill Chronicle and checks it after every client tick. The
 * screen opens only when the interface is enabled, a player exists and no other screen is showing.
 * It also installs the network receive hook, which forwards each incoming snapshot to the
 * chronicle screen when that screen is the one open.
 */
package com.chad.tensuragui.client.skillchronicle;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.skillchronicle.ChronicleNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/** Keybind and packet bridge for the Skill Chronicle screen. */
public final class SkillChronicleClient {
    /**
     * Defaults to K; both strings are translation keys for the controls menu.
     */
    public static final KeyMapping OPEN =
            new KeyMapping("key.tensura_gui.skill_chronicle", InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_K, "key.categories.tensura_gui");

    private SkillChronicleClient() {}

    /**
     * This is true for the main chronicle and for its filter picker.
     */
    public static boolean isScreen(Screen screen) {
        return screen instanceof SkillChronicleScreen
                || screen instanceof ChronicleFilterScreen;
    }

    public static void init(IEventBus bus) {
        bus.addListener(RegisterKeyMappingsEvent.class,
                event -> event.register(OPEN));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                event -> {
                    Minecraft client = Minecraft.getInstance();
                    // The while loop drains every queued press in one tick. A press that cannot
                    // open the screen is consumed and dropped, not kept for later.
                    while (OPEN.consumeClick()) {
                        if (!InterfaceClientConfig.enabled()
                                || client.player == null
                                || client.screen != null) continue;
                        client.setScreen(new SkillChronicleScreen());
                    }
                });
        // A snapshot that arrives while the chronicle is not the current screen is dropped. This
        // includes when the filter picker is open on top of it.
        ChronicleNetwork.receive = snapshot -> {
            if (Minecraft.getInstance().screen instanceof SkillChronicleScreen panel) {
                panel.accept(snapshot);
            }
        };
    }
}
