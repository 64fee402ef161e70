package mezz.jei.api.runtime;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.gui.screens.Screen;

/** Stand-in for JEI's mezz.jei.api.runtime.IRecipesGui: the recipes screen. */
public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void showTypes(List<RecipeType<?>> recipeTypes);

    /** The screen the recipes screen was opened over, while it is open. */
    Optional<Screen> getParentScreen();
}
