package mezz.jei.api.gui.handlers;

/** Stand-in for mezz.jei.api.gui.handlers.IGuiContainerHandler: skeleton, to be filled from the callers. */
public class IGuiContainerHandler {
}
