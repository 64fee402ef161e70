package mezz.jei.api.gui.builder;

import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IClickableIngredient;

/** Stand-in for JEI's mezz.jei.api.gui.builder.IClickableIngredientFactory: builds the ingredient under the mouse. */
public interface IClickableIngredientFactory {
    <V> IBuilder<V> createBuilder(ITypedIngredient<V> value);

    /** Gives the clicked ingredient its screen area. */
    interface IBuilder<V> {
        Optional<IClickableIngredient<V>> buildWithArea(int x, int y, int width, int height);
    }
}
