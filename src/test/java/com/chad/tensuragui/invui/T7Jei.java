package com.chad.tensuragui.invui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.invui.*;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import mezz.jei.api.JeiStandIn;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import org.junit.jupiter.api.*;
import java.util.*;

class T7Jei {
    static Item gem, ore;
    @BeforeAll static void start() {
        gem = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magic_gem"), new Item(new Item.Properties()));
        ore = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magisteel_ore"), new Item(new Item.Properties()));
        JeiStandIn.addItemStacks(List.of(new ItemStack(gem), new ItemStack(ore)));
        Client.start("{\"mods\":[\"tensura\",\"jei\"],\"gui\":{\"width\":960,\"height\":540,\"scale\":2},\"player\":{\"name\":\"R\",\"race\":\"tensura:slime\"},\"races\":[{\"id\":\"tensura:slime\"}]}");
    }
    static String p(mezz.jei.api.gui.handlers.IGuiProperties g) { return g == null ? "null" : g.guiLeft() + "," + g.guiTop() + " " + g.guiXSize() + "x" + g.guiYSize() + " of " + g.screenWidth() + "x" + g.screenHeight(); }
    @Test void explore() {
        System.out.println("plugins " + JeiStandIn.plugins());
        Client.act("key key.inventory");
        var s = (SurvivalUiScreen) Client.screen();
        Client.texts();
        System.out.println("props " + p(JeiStandIn.guiProperties(s)) + " extra " + JeiStandIn.extraAreas(s));
        s.selectPage(InventoryPage.RECIPES);
        var g = Client.mc().renderFrame();
        for (var d : g.drawnTexts()) if (d.text().length() > 1) System.out.println("text " + d);
        System.out.println("content " + s.pageContent() + " bounds " + s.contentBounds());
        var b = s.contentBounds();
        // find ingredient under mouse by scanning
        for (int y = b.y(); y < b.bottom(); y += 4) { boolean f = false; for (int x = b.x(); x < b.right(); x += 4) {
            var i = JeiStandIn.ingredientUnderMouse(s, x, y); if (i.isPresent()) { System.out.println("ingredient at " + x + "," + y + " " + i.get().getTypedIngredient() + " area " + i.get().getArea()); f = true; break; } } if (f) break; }
        JeiStandIn.recipeTransferred(s, RecipeTypes.CRAFTING, RecipeTransferResult.SUCCESS);
        System.out.println("page right after " + s.selectedPage());
        Client.act("tick");
        System.out.println("page after tick " + s.selectedPage());
        Client.mc().setScreen(null);
        Client.mc().setScreen(new InventoryScreen(Client.mc().player));
        System.out.println("screen " + Client.screen());
    }
}
