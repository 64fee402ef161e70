/*
 * A contract for whatever fills an inventory page's viewport: render is the only required method,
 * while the input, tick and tooltip hooks default to doing nothing.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;

/** Content rendered and driven inside an inventory page viewport. */
public interface InventoryContent {
    void render(GuiGraphics graphics, Rect viewport, int mouseX, int mouseY, float partialTick);
    default void tooltip(GuiGraphics graphics, Rect viewport, int mouseX, int mouseY) {}
    /**
     * Input hooks return true when the content consumed the event and false to let it pass on;
     * each default returns false.
     */
    default boolean click(Rect viewport, double mouseX, double mouseY, int button) { return false; }
    default boolean scroll(Rect viewport, double mouseX, double mouseY, double scroll) { return false; }
    default boolean drag(Rect viewport, double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
    default boolean key(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean character(char codePoint, int modifiers) { return false; }
    default void tick() {}
    /** Page-owned restorable interaction state. */
    default JsonObject bookmark() { return new JsonObject(); }
    default void restore(JsonObject data) {}
}
