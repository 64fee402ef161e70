package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

/** Stand-in for JEI's mezz.jei.api.runtime.IIngredientFilter: the ingredient list's search text and its result. */
public interface IIngredientFilter {
    String getFilterText();

    void setFilterText(String filterText);

    <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType);
}
