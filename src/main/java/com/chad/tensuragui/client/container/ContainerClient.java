package com.chad.tensuragui.client.container;

import com.chad.tensuragui.client.ui.widget.ContainerItemSidebar;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client wiring of the container features: the built-in theme pack and its texture ownership
 * checks, the chest search, the item sidebar on container screens and the chrome's drawing.
 */
public final class ContainerClient {

    private ContainerClient() {}

    /**
     * Each call adds every listener again, so this is run once with the mod bus.
     */
    public static void init(IEventBus modBus, ModContainer container) {
        // The theme pack is offered to the resource repository, and texture ownership is asked
        // again after every resource reload.
        modBus.addListener(ThemePack::onAddPackFinders);
        modBus.addListener(ThemeTextures::onRegisterReloadListeners);
        // A Classic switch made elsewhere is reconciled on the next tick with a world and no
        // overlay.
        NeoForge.EVENT_BUS.addListener(ThemePack::tick);

        // The chrome's panel art is registered ahead of the item sidebar at the same highest
        // priority, so the sidebar's background and the slots land on top of it; the slot hover
        // is set before the slots are drawn.
        NeoForge.EVENT_BUS.addListener(ContainerChrome::backdrop);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ContainerChrome::frame);
        NeoForge.EVENT_BUS.addListener(ContainerChrome::hover);
        // The effect hook only ever adds to the offset, so other listeners' offsets are kept.
        NeoForge.EVENT_BUS.addListener(ContainerChrome::effects);

        ChestSearch.init();
        ContainerItemSidebar.init();
    }
}
