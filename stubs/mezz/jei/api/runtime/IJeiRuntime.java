package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

/** Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime: the parts of the running JEI a plugin reaches. */
public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IIngredientFilter getIngredientFilter();

    IJeiKeyMappings getKeyMappings();

    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
