package mezz.jei.api.recipe;

/** Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole: what an ingredient is to a recipe. */
public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
