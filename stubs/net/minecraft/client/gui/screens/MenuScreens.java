package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens: the screen for each menu type the server
 * opens (the chests, the dispenser and the anvil).
 */
public final class MenuScreens {
    private static final Logger LOG = LoggerFactory.getLogger("MenuScreens");
    private static final Map<MenuType<?>, ScreenConstructor<?>> SCREENS = new HashMap<>();

    static {
        // Only these menu types get a screen in this stub, so any other type reaches the warning
        // in create. Minecraft registers a screen for every vanilla menu type.
        for (MenuType<?> chest : new MenuType<?>[] {MenuType.GENERIC_9x1, MenuType.GENERIC_9x2, MenuType.GENERIC_9x3,
                MenuType.GENERIC_9x4, MenuType.GENERIC_9x5, MenuType.GENERIC_9x6}) {
            SCREENS.put(chest, (ScreenConstructor<ChestMenu>) ContainerScreen::new);
        }
        SCREENS.put(MenuType.GENERIC_3x3, (ScreenConstructor<AbstractContainerMenu>) DispenserScreen::new);
        SCREENS.put(MenuType.ANVIL, (ScreenConstructor<AnvilMenu>) AnvilScreen::new);
    }

    private MenuScreens() {
    }

    /** Makes the client's copy of the menu the server opened, makes it the player's menu and shows its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId,
            Component title) {
        ScreenConstructor<T> constructor = (ScreenConstructor<T>) SCREENS.get(type);
        if (constructor == null) {
            LOG.warn("Failed to create screen for menu type: {}", BuiltInRegistries.MENU.getKey(type));
            return;
        }
        T menu = type.create(containerId, minecraft.player.getInventory());
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }

    /** Makes a menu's screen. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu> {
        Screen create(T menu, Inventory playerInventory, Component title);
    }
}
