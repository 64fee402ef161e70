/*
 * Registers a single JEI handler for every container screen that collects the rectangles this
 * interface draws over: the container chrome, the Curios effect areas, the item sidebar's left
 * strip and the chest search bar. It converts them to Rect2i so JEI places its overlay elsewhere.
 * Each call answers for the screen passed in, and returns no areas when the interface is switched
 * off in the client config.
 */
package com.chad.tensuragui.client.compat.jei;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.container.ChestSearch;
import com.chad.tensuragui.client.container.ContainerChrome;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.widget.ContainerItemSidebar;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

/**
 * Reports the container chrome, Curios effect areas, the item sidebar and the chest search bar to JEI as extra
 * areas, so JEI's overlay keeps clear of them.
 */
@JeiPlugin
public final class ContainerJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // JEI keys the plugin by this id, so it has to stay unique and unchanged.
        return TensuraInterface.id("jei_containers");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Registered against the base AbstractContainerScreen class, so every container screen
        // gets these areas and not just this mod's own.
        registration.addGenericGuiContainerHandler(AbstractContainerScreen.class,
                new IGuiContainerHandler<AbstractContainerScreen<?>>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(AbstractContainerScreen<?> screen) {
                // Disabled interface: report nothing, leaving JEI the whole screen.
                if (!InterfaceClientConfig.enabled()) {
                    return List.of();
                }

                List<Rect> areas = ContainerChrome.extraAreas(screen);
                List<Rect> effects = ContainerChrome.curiosEffectAreas(screen);
                Rect edge = ContainerItemSidebar.excludedLeft(screen);
                Rect searchBar = ChestSearch.area(screen);
                // Skips building any list when all four sources are empty.
                if (areas.isEmpty() && effects.isEmpty() && edge.isEmpty() && searchBar.isEmpty()) {
                    return List.of();
                }

                // Collected in a fresh list, so the lists returned by ContainerChrome are never
                // modified here.
                List<Rect> merged = new ArrayList<>(areas);
                merged.addAll(effects);
                // The sidebar strip and the search bar are single rectangles that may be empty, so
                // only non-empty ones are passed on to JEI.
                if (!edge.isEmpty()) {
                    merged.add(edge);
                }
                if (!searchBar.isEmpty()) {
                    merged.add(searchBar);
                }
                List<Rect2i> converted = new ArrayList<>(merged.size());
                for (Rect rect : merged) {
                    // Rect's x, y, w and h map directly onto Rect2i's x, y, width and height.
                    converted.add(new Rect2i(rect.x(), rect.y(), rect.w(), rect.h()));
                }
                return converted;
            }
        });
        TensuraInterface.LOG.info("JEI: container chrome extra-area handler registered");
    }
}
