package mezz.jei.api.gui.builder;

/** Stand-in for mezz.jei.api.gui.builder.IClickableIngredientFactory: skeleton, to be filled from the callers. */
public class IClickableIngredientFactory {
}
