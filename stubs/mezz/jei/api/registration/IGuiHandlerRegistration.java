package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IScreenHandler;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Stand-in for JEI's mezz.jei.api.registration.IGuiHandlerRegistration: where plugins register their gui handlers. */
public interface IGuiHandlerRegistration {
    /** A handler for screens of exactly this class. */
    <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
            IGuiContainerHandler<T> guiHandler);

    /** A handler for screens of this class and all its subclasses. */
    <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(Class<? extends T> guiClass,
            IGuiContainerHandler<?> guiHandler);

    /** Gives the gui properties of screens of this class (and of subclasses without their own handler). */
    <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler);
}
