package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;

/** Stand-in for JEI's mezz.jei.api.runtime.IClickableIngredient: an ingredient and the screen area it covers. */
public interface IClickableIngredient<T> {
    ITypedIngredient<T> getTypedIngredient();

    Rect2i getArea();
}
