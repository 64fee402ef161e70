package mezz.jei.api.recipe;

/** Stand-in for mezz.jei.api.recipe.RecipeIngredientRole: skeleton, to be filled from the callers. */
public class RecipeIngredientRole {
}
