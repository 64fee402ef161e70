package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;

/** Stand-in for JEI's mezz.jei.api.constants.RecipeTypes: the vanilla recipe types the mod names. */
public final class RecipeTypes {
    public static final RecipeType<Object> CRAFTING = RecipeType.create("minecraft", "crafting", Object.class);

    private RecipeTypes() {
    }
}
