package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.KeyboardHandler: hands key presses and typed
 * characters to the open screen with the ScreenEvent pre/post events, or to the key mappings when
 * no screen is open (Esc then opens the pause menu); keeps the clipboard.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;
    /**
     * Kept in this field, unlike Minecraft, which reads and writes the system clipboard through
     * GLFW; a null set here becomes an empty string.
     */
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text == null ? "" : text;
    }

    /** Stand-in internal: one GLFW key event (action PRESS, RELEASE or REPEAT). */
    public void keyPress(int keyCode, int scanCode, int action, int modifiers) {
        holdModifiers(modifiers, action != InputConstants.RELEASE);
        if (action != InputConstants.RELEASE) InputConstants.setKeyDown(keyCode, true);
        try {
            Screen screen = minecraft.screen;
            if (screen != null) {
                if (action == InputConstants.RELEASE) {
                    if (screenKeyReleased(screen, keyCode, scanCode, modifiers)) return;
                } else if (screenKeyPressed(screen, keyCode, scanCode, modifiers)) {
                    return;
                }
            }
            // Only Esc and the key mappings are handled from here on, unlike Minecraft, which also
            // acts on keys such as F1, F2, F3 and F11.
            InputConstants.Key key = InputConstants.getKey(keyCode, scanCode);
            boolean noScreen = minecraft.screen == null;
            boolean inGame = noScreen || minecraft.screen instanceof PauseScreen pause && !pause.showsPauseMenu();
            if (action == InputConstants.RELEASE) {
                KeyMapping.set(key, false);
            } else {
                if (inGame && keyCode == InputConstants.KEY_ESCAPE) {
                    minecraft.pauseGame(false);
                    return;
                }
                if (noScreen) {
                    KeyMapping.set(key, true);
                    KeyMapping.click(key);
                }
            }
        } finally {
            if (action == InputConstants.RELEASE) {
                InputConstants.setKeyDown(keyCode, false);
                holdModifiers(modifiers, false);
            }
        }
    }

    private static void holdModifiers(int modifiers, boolean down) {
        if ((modifiers & InputConstants.MOD_SHIFT) != 0) InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, down);
        if ((modifiers & InputConstants.MOD_CONTROL) != 0) InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, down);
        if ((modifiers & InputConstants.MOD_ALT) != 0) InputConstants.setKeyDown(InputConstants.KEY_LALT, down);
    }

    private static boolean screenKeyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, scanCode, modifiers)).isCanceled()) {
            return true;
        }
        if (screen.keyPressed(keyCode, scanCode, modifiers)) return true;
        return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, keyCode, scanCode, modifiers)).isCanceled();
    }

    private static boolean screenKeyReleased(Screen screen, int keyCode, int scanCode, int modifiers) {
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, keyCode, scanCode, modifiers)).isCanceled()) {
            return true;
        }
        if (screen.keyReleased(keyCode, scanCode, modifiers)) return true;
        return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Post(screen, keyCode, scanCode, modifiers)).isCanceled();
    }

    /** Stand-in internal: one typed character, handed to the open screen. */
    public void charTyped(char codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        // No overlay check, unlike Minecraft, which drops typed characters while an overlay is
        // shown.
        if (screen == null) return;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, codePoint, modifiers)).isCanceled()) {
            return;
        }
        if (!screen.charTyped(codePoint, modifiers)) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Post(screen, codePoint, modifiers));
        }
    }
}
