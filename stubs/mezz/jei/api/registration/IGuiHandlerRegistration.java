package mezz.jei.api.registration;

/** Stand-in for mezz.jei.api.registration.IGuiHandlerRegistration: skeleton, to be filled from the callers. */
public class IGuiHandlerRegistration {
}
