package mezz.jei.api.recipe.transfer;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferContext: one recipe transfer into a screen. */
public interface IRecipeTransferContext<C extends AbstractContainerMenu, R> {
    RecipeType<R> getRecipeType();

    /** The container screen the recipe was moved into. */
    Screen getScreen();
}
