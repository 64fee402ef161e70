package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.MouseHandler: the cursor position and buttons.
 * Presses, releases, drags and scrolls go to the open screen with the ScreenEvent pre/post events,
 * or to the mouse key mappings when no screen is open. Positions are kept in window pixels as
 * the game does ({@link #xpos()}); the stand-in-internal methods take GUI coordinates.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;
    private boolean leftPressed;
    private boolean middlePressed;
    private boolean rightPressed;
    private boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isMiddlePressed() {
        return middlePressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    /**
     * Only the open screen is checked here; the game also needs an active window and captures the
     * cursor through GLFW.
     */
    public void grabMouse() {
        if (minecraft.screen == null) mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    private double scaleX() {
        return (double) minecraft.getWindow().getScreenWidth() / minecraft.getWindow().getGuiScaledWidth();
    }

    private double scaleY() {
        return (double) minecraft.getWindow().getScreenHeight() / minecraft.getWindow().getGuiScaledHeight();
    }

    /** Stand-in internal: the cursor x in GUI coordinates. */
    public double guiX() {
        return xpos / scaleX();
    }

    /** Stand-in internal: the cursor y in GUI coordinates. */
    public double guiY() {
        return ypos / scaleY();
    }

    /** Stand-in internal: moves the cursor to a GUI position; a held button drags. */
    public void moveTo(double guiX, double guiY) {
        double oldX = guiX();
        double oldY = guiY();
        xpos = guiX * scaleX();
        ypos = guiY * scaleY();
        Screen screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseMoved(guiX, guiY);
        if (activeButton != -1 && (oldX != guiX || oldY != guiY)) {
            double dragX = guiX - oldX;
            double dragY = guiY - oldY;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, guiX, guiY, activeButton, dragX, dragY))
                    .isCanceled()) {
                if (screen.mouseDragged(guiX, guiY, activeButton, dragX, dragY)) {
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Post(screen, guiX, guiY, activeButton, dragX, dragY));
                }
            }
        }
    }

    private void setPressed(int button, boolean down) {
        if (button == InputConstants.MOUSE_BUTTON_LEFT) leftPressed = down;
        else if (button == InputConstants.MOUSE_BUTTON_MIDDLE) middlePressed = down;
        else if (button == InputConstants.MOUSE_BUTTON_RIGHT) rightPressed = down;
    }

    /** Stand-in internal: presses a button at the cursor. */
    public void press(int button) {
        setPressed(button, true);
        activeButton = button;
        Screen screen = minecraft.screen;
        if (screen == null) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, true);
            KeyMapping.click(key);
            return;
        }
        double x = guiX();
        double y = guiY();
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) return;
        boolean handled = screen.mouseClicked(x, y, button);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, x, y, button, handled));
    }

    /** Stand-in internal: releases a button at the cursor. */
    public void release(int button) {
        setPressed(button, false);
        if (activeButton == button) activeButton = -1;
        KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
        Screen screen = minecraft.screen;
        if (screen == null) return;
        double x = guiX();
        double y = guiY();
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)).isCanceled()) return;
        boolean handled = screen.mouseReleased(x, y, button);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(screen, x, y, button, handled));
    }

    /** Stand-in internal: scrolls at the cursor. */
    public void scroll(double scrollX, double scrollY) {
        Screen screen = minecraft.screen;
        // With no screen open, the scroll is dropped here, unlike the game, which moves the hotbar
        // selection.
        if (screen == null) return;
        double x = guiX();
        double y = guiY();
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, scrollX, scrollY)).isCanceled()) return;
        if (screen.mouseScrolled(x, y, scrollX, scrollY)) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(screen, x, y, scrollX, scrollY));
        }
    }
}
