package io.github.manasmods.tensura.client;

import io.github.manasmods.tensura.client.screen.MainScreen;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.client.TensuraKeybinds: Tensura's key mappings.
 * {@link #register} adds them to the game's; {@link #onClientTick} opens {@link MainScreen} on a
 * press of the main menu key, as Tensura's client tick does.
 */
public final class TensuraKeybinds {
    public static final String CATEGORY = "tensura.category";

    public static final KeyMapping MAIN_GUI = new KeyMapping("tensura.keybinding.main_gui", GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping ACTIVATE_SLOT_1 = new KeyMapping("tensura.keybinding.activate_slot_1", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping ACTIVATE_SLOT_2 = new KeyMapping("tensura.keybinding.activate_slot_2", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping ACTIVATE_SLOT_3 = new KeyMapping("tensura.keybinding.activate_slot_3", GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping NEXT_ABILITY_MODE = new KeyMapping("tensura.keybinding.next_ability_mode", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping PREVIOUS_ABILITY_MODE = new KeyMapping("tensura.keybinding.previous_ability_mode", GLFW.GLFW_KEY_B, CATEGORY);

    public static final List<KeyMapping> ALL = List.of(MAIN_GUI, ACTIVATE_SLOT_1, ACTIVATE_SLOT_2, ACTIVATE_SLOT_3,
            NEXT_ABILITY_MODE, PREVIOUS_ABILITY_MODE);

    private TensuraKeybinds() {}

    public static void register(RegisterKeyMappingsEvent event) {
        for (KeyMapping key : ALL) event.register(key);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        while (MAIN_GUI.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) minecraft.setScreen(new MainScreen());
        }
    }
}
