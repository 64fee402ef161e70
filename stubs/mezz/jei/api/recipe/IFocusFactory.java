package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

/** Stand-in for JEI's mezz.jei.api.recipe.IFocusFactory: makes a recipe lookup focus. */
public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, ITypedIngredient<V> typedIngredient);
}
