package mezz.jei.api;

/** Stand-in for mezz.jei.api.JeiPlugin: skeleton, to be filled from the callers. */
public @interface JeiPlugin {
}
