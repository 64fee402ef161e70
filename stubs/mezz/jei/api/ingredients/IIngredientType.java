package mezz.jei.api.ingredients;

/** Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType: a kind of ingredient (item stacks, fluids...). */
public interface IIngredientType<T> {
    String getUid();

    Class<? extends T> getIngredientClass();
}
