/*
 * Tells JEI which screen regions this mod's screens occupy, so JEI's overlays avoid them. The GUI
 * handlers build an IGuiProperties rectangle for each screen. That rectangle is the item sidebar's
 * occupied area while it is open, the vanilla container bounds when the interface config is off,
 * or the whole screen. Container handlers add exclusion areas and a crafting click area for the
 * unified menu, and they expose inventory-page recipes as clickable ingredients. The JEI runtime
 * is stored in JeiRecipes.runtime while it is available, and the transfer listener's deferred task
 * reads it from there.
 */
package com.chad.tensuragui.client.compat.jei;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.InventoryPage;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;
import com.chad.tensuragui.client.ui.widget.ContainerItemSidebar;
import com.chad.tensuragui.client.ui.widget.ItemSidebar;

import java.util.Collection;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.recipe.transfer.IRecipeTransferContext;
import mezz.jei.api.recipe.transfer.IRecipeTransferListener;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

/**
 * JEI integration: exclusion and clickable areas for the menu, screen properties for the
 * interface's screens and item sidebar, and clickable recipes on the inventory page.
 */
@JeiPlugin
public final class TempestJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return TensuraInterface.id("jei");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The unified menu gets two things: its extra areas, which JEI keeps its overlays out of,
        // and one rectangle that opens crafting recipes.
        registration.addGuiContainerHandler(UnifiedMenuScreen.class, new IGuiContainerHandler<>() {
            @Override
            public java.util.List<Rect2i> getGuiExtraAreas(UnifiedMenuScreen screen) {
                var out = new java.util.ArrayList<Rect2i>();
                // Each layout Rect is copied into JEI's Rect2i type, and an empty jeiExtraAreas
                // result gives no exclusions.
                for (var r : screen.jeiExtraAreas()) {
                    out.add(new Rect2i(r.x(), r.y(), r.w(), r.h()));
                }
                return out;
            }

            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(UnifiedMenuScreen screen,
                    double mouseX, double mouseY) {
                Rect area = screen.jeiCraftingArea();
                // When the menu reports no crafting area, no clickable area is published at all.
                if (area == null) return java.util.List.of();
                // Clicking inside this rectangle opens JEI's crafting recipe category.
                return java.util.List.of(IGuiClickableArea.createBasic(
                        area.x(), area.y(), area.w(), area.h(), RecipeTypes.CRAFTING));
            }
        });
        registration.addGuiScreenHandler(UnifiedMenuScreen.class, TempestJeiPlugin::containerSidebar);
        // Registering on the base class covers every container screen, and containerSidebar itself
        // sends the interface's survival and creative screens to full-screen properties.
        registration.addGuiScreenHandler(
                AbstractContainerScreen.class,
                TempestJeiPlugin::containerSidebar);
        registration.addGuiScreenHandler(SurvivalUiScreen.class, TempestJeiPlugin::sidebar);
        registration.addGuiScreenHandler(CreativeUiScreen.class, TempestJeiPlugin::sidebar);
        // Recipes shown on the inventory page are clickable ingredients while the cursor is empty.
        registration.addGuiContainerHandler(SurvivalUiScreen.class, new IGuiContainerHandler<>() {
            @Override
            public Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(
                    IClickableIngredientFactory factory, SurvivalUiScreen screen,
                    double mouseX, double mouseY) {
                // No ingredient is offered while the sidebar is blocked or an item is held on the
                // cursor.
                if (screen.itemSidebarBlocked() || !screen.getMenu().getCarried().isEmpty()) {
                    return Optional.empty();
                }
                // Only the recipe browser page answers, and it hit-tests the mouse against the
                // page's content bounds.
                return screen.pageContent() instanceof InventoryRecipes browser
                        ? browser.clickable(factory, screen.contentBounds(), mouseX, mouseY)
                        : Optional.empty();
            }
        });
        registration.addGuiScreenHandler(ChronicleScreen.class, TempestJeiPlugin::sidebar);
        // The reincarnation screen always reports the whole screen as its GUI area.
        registration.addGuiScreenHandler(TempestReincarnationScreen.class,
                TempestJeiPlugin::fullScreen);
        TensuraInterface.LOG.info("JEI: inventory recipe browser and Chronicle "
                        + "sidebar registered; Codex handlers registered for {}",
                UnifiedMenuScreen.class.getSimpleName());
    }

    /**
     * With the interface disabled this falls back to vanilla container bounds, which are null for
     * a screen that is not a container.
     */
    private static <T extends Screen & ItemSidebar.Host> IGuiProperties sidebar(T screen) {
        // While the sidebar is open, publish only its area; otherwise the whole screen.
        if (!InterfaceClientConfig.enabled()) return nativeContainerProperties(screen);
        ItemSidebar sidebar = screen.itemSidebar();
        // An unavailable, closed or blocked sidebar makes the whole screen count as GUI area.
        if (!sidebar.available() || !sidebar.layout().open()
                || screen.itemSidebarBlocked()) return fullScreen(screen);
        return sidebarProperties(screen, sidebar);
    }

    /**
     * The checks run in order: world stations and the interface's own screens get the full screen,
     * a disabled config or missing sidebar gets vanilla bounds, and a blocked sidebar gets the
     * full screen. Otherwise the area runs from the container's left and top to the sidebar's
     * right edge and down to the screen bottom. For example, left 100, top 40, sidebar right 400
     * and height 300 give a size of 300 by 260.
     */
    public static IGuiProperties containerSidebar(Screen screen) {
        if (ContainerItemSidebar.worldStation(screen)) return fullScreen(screen);
        if (!InterfaceClientConfig.enabled()) return nativeContainerProperties(screen);
        if (screen instanceof SurvivalUiScreen || screen instanceof CreativeUiScreen) {
            return fullScreen(screen);
        }
        ItemSidebar sidebar = ContainerItemSidebar.sidebar(screen);
        if (sidebar == null || !sidebar.available()) return nativeContainerProperties(screen);
        if (ContainerItemSidebar.blocked(screen)) return fullScreen(screen);
        AbstractContainerScreen<?> container = (AbstractContainerScreen<?>) screen;
        int left = container.getGuiLeft();
        int top = container.getGuiTop();
        int contentRight = sidebar.layout().occupied().right();
        // A negative origin, or a sidebar edge not right of the GUI's left, would give a useless
        // width, so the full screen is used.
        if (left < 0 || top < 0 || contentRight <= left) return fullScreen(screen);
        return new IGuiProperties() {
            @Override public Class<? extends Screen> screenClass() { return screen.getClass(); }
            @Override public int guiLeft() { return left; }
            @Override public int guiTop() { return top; }
            @Override public int guiXSize() { return contentRight - left; }
            // Left, top and contentRight are captured once, while the screen size is read on each
            // call.
            @Override public int guiYSize() { return height(screen) - top; }
            @Override public int screenWidth() { return width(screen); }
            @Override public int screenHeight() { return height(screen); }
        };
    }

    private static IGuiProperties nativeContainerProperties(Screen screen) {
        // Null is returned for non-container screens and for screens whose size is not yet set.
        if (!(screen instanceof AbstractContainerScreen<?> container)
                || screen.width <= 0 || screen.height <= 0) return null;
        int left = container.getGuiLeft();
        int top = container.getGuiTop();
        int xSize = container.getXSize();
        int ySize = container.getYSize();
        // A negative origin is clipped to 0 and the size shrunk by the same amount. For example,
        // left -20 with width 176 gives left 0 and width 156, so the right edge stays at 156.
        if (left < 0) {
            xSize += left;
            left = 0;
        }
        if (top < 0) {
            ySize += top;
            top = 0;
        }
        // Clipping can use up the whole size: left -200 with width 176 gives width -24, so null is
        // returned.
        if (xSize <= 0 || ySize <= 0) return null;
        return new NativeContainerProperties(
                screen.getClass(), left, top, xSize, ySize,
                screen.width, screen.height);
    }

    /**
     * The record's components serve directly as the IGuiProperties accessor methods.
     */
    private record NativeContainerProperties(
            Class<? extends Screen> screenClass,
            int guiLeft, int guiTop, int guiXSize, int guiYSize,
            int screenWidth, int screenHeight) implements IGuiProperties {
    }

    private static IGuiProperties sidebarProperties(Screen screen, ItemSidebar sidebar) {
        // The occupied rect is fetched once here, and its coordinates are read on each accessor
        // call.
        Rect r = sidebar.layout().occupied();
        return new IGuiProperties() {
            @Override public Class<? extends Screen> screenClass() { return screen.getClass(); }
            @Override public int guiLeft() { return r.x(); }
            @Override public int guiTop() { return r.y(); }
            @Override public int guiXSize() { return r.w(); }
            @Override public int guiYSize() { return r.h(); }
            @Override public int screenWidth() { return width(screen); }
            @Override public int screenHeight() { return height(screen); }
        };
    }

    private static int width(Screen screen) {
        // A screen width of zero or less falls back to the window's GUI-scaled width.
        return screen.width > 0 ? screen.width
                : Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    private static int height(Screen screen) {
        // A screen height of zero or less falls back to the window's GUI-scaled height.
        return screen.height > 0 ? screen.height
                : Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    private static IGuiProperties fullScreen(Screen s) {
        // The GUI area is the entire screen, starting at the origin.
        return new IGuiProperties() {
            @Override
            public Class<? extends Screen> screenClass() { return s.getClass(); }
            @Override public int guiLeft() { return 0; }
            @Override public int guiTop() { return 0; }
            @Override public int guiXSize() { return width(s); }
            @Override public int guiYSize() { return height(s); }
            @Override public int screenWidth() { return width(s); }
            @Override public int screenHeight() { return height(s); }
        };
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // After a successful crafting transfer into the inventory screen, leave the Recipes
        // page for the Character page, if that screen (or JEI's recipes screen over it) is
        // still open when the deferred task runs.
        registration.addRecipeTransferListener(new IRecipeTransferListener() {
            @Override
            public void afterRecipeTransfer(IRecipeTransferContext<?, ?> context,
                    RecipeTransferResult result) {
                // Only successful crafting transfers whose screen is the survival inventory UI go
                // on.
                if (result != RecipeTransferResult.SUCCESS
                        || !context.getRecipeType().equals(RecipeTypes.CRAFTING)
                        || !(context.getScreen() instanceof SurvivalUiScreen ui)) return;
                Minecraft mc = Minecraft.getInstance();
                // The check and the page switch are handed to Minecraft's task executor instead of
                // running inline in the listener.
                mc.execute(() -> {
                    boolean onOurRecipeScreen = mc.screen == ui;
                    if (!onOurRecipeScreen) {
                        // When JEI's recipes screen is on top, it counts only if its parent screen
                        // is this same UI.
                        var runtime = JeiRecipes.runtime;
                        onOurRecipeScreen = runtime != null
                                && mc.screen == runtime.getRecipesGui()
                                && runtime.getRecipesGui().getParentScreen().orElse(null) == ui;
                    }
                    // Only the Recipes page is changed, so any other page the player chose stays
                    // selected.
                    if (onOurRecipeScreen && ui.selectedPage() == InventoryPage.RECIPES) {
                        ui.selectPage(InventoryPage.CHARACTER);
                    }
                });
            }
        });
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Stored for the transfer listener, and cleared on unavailability so its null check skips
        // the recipes-screen case.
        JeiRecipes.runtime = runtime;
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiRecipes.runtime = null;
    }
}
