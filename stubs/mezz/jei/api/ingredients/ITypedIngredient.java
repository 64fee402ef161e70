package mezz.jei.api.ingredients;

/** Stand-in for JEI's mezz.jei.api.ingredients.ITypedIngredient: an ingredient with its type. */
public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();
}
