package mezz.jei.api.runtime;

import java.util.Collection;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

/** Stand-in for JEI's mezz.jei.api.runtime.IIngredientManager: the registered ingredient types and their renderers. */
public interface IIngredientManager {
    Collection<IIngredientType<?>> getRegisteredIngredientTypes();

    <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient,
            boolean normalize);

    <V> IIngredientRenderer<V> getIngredientRenderer(IIngredientType<V> ingredientType);
}
