package mezz.jei.api.ingredients;

/** Stand-in for mezz.jei.api.ingredients.IIngredientRenderer: skeleton, to be filled from the callers. */
public class IIngredientRenderer {
}
