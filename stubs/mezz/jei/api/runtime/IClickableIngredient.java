package mezz.jei.api.runtime;

/** Stand-in for mezz.jei.api.runtime.IClickableIngredient: skeleton, to be filled from the callers. */
public class IClickableIngredient {
}
