package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** Stand-in for JEI's mezz.jei.api.gui.handlers.IScreenHandler: the gui properties of a screen, or null for none. */
@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    IGuiProperties apply(T guiScreen);
}
