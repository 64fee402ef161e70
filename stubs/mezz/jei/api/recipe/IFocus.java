package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

/** Stand-in for JEI's mezz.jei.api.recipe.IFocus: an ingredient looked up as a recipe's input or output. */
public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();

    RecipeIngredientRole getRole();
}
