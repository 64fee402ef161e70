package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.renderer.Rect2i;

/** Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiClickableArea: an area that shows recipes when clicked. */
public interface IGuiClickableArea {
    /** The area, relative to the screen's gui left/top. */
    Rect2i getArea();

    void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui);

    /** An area that shows the recipes of the given types. */
    static IGuiClickableArea createBasic(int xPos, int yPos, int width, int height, RecipeType<?>... recipeTypes) {
        Rect2i area = new Rect2i(xPos, yPos, width, height);
        List<RecipeType<?>> types = List.of(recipeTypes);
        return new IGuiClickableArea() {
            @Override
            public Rect2i getArea() {
                return area;
            }

            @Override
            public void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui) {
                recipesGui.showTypes(types);
            }
        };
    }
}
