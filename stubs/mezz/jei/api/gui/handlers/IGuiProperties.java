package mezz.jei.api.gui.handlers;

/** Stand-in for mezz.jei.api.gui.handlers.IGuiProperties: skeleton, to be filled from the callers. */
public interface IGuiProperties {
}
