package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

/** Stand-in for JEI's mezz.jei.api.ingredients.IIngredientRenderer: draws an ingredient and gives its tooltip. */
public interface IIngredientRenderer<T> {
    void render(GuiGraphics guiGraphics, T ingredient);

    List<Component> getTooltip(T ingredient, Item.TooltipContext tooltipContext, Player player,
            TooltipFlag tooltipFlag);

    default Font getFontRenderer(Minecraft minecraft, T ingredient) {
        return minecraft.font;
    }

    default int getWidth() {
        return 16;
    }

    default int getHeight() {
        return 16;
    }
}
