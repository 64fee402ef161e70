package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD; its chat, and whether the last frame drew it. */
public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private boolean drawn;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    /** The HUD of one frame, in a world only: RenderGuiEvent.Pre (a listener may cancel it), then Post. */
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        // Only the two events are posted; no HUD layer is drawn, unlike the game.
        drawn = minecraft.level != null && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, delta)).isCanceled();
        if (drawn) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
    }

    /** Stand-in internal: whether the last frame drew the HUD. */
    public boolean wasDrawn() {
        return drawn;
    }
}
