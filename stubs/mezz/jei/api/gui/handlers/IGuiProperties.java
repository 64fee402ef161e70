package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiProperties: the area a screen occupies, for JEI's overlay. */
public interface IGuiProperties {
    Class<? extends Screen> screenClass();

    int guiLeft();

    int guiTop();

    int guiXSize();

    int guiYSize();

    int screenWidth();

    int screenHeight();
}
