package mezz.jei.api.gui.handlers;

/** Stand-in for mezz.jei.api.gui.handlers.IGuiClickableArea: skeleton, to be filled from the callers. */
public class IGuiClickableArea {
}
