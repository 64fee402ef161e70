package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

/** Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers: the helpers the mod reaches. */
public interface IJeiHelpers {
    IFocusFactory getFocusFactory();
}
