package com.chad.tensuragui.invui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.invui.*;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.chrome.CodexButton;
import mezz.jei.api.JeiStandIn;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;
import net.minecraft.client.gui.components.AbstractWidget;
import net.p3pp3rf1y.sophisticatedbackpacks.BackpacksStandIn;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import top.theillusivec4.curios.CuriosStandIn;
import dev.ftb.mods.ftblibrary.api.client.FTBLibraryClientApi;
import org.junit.jupiter.api.*;
import java.util.*;

class T7Compat {
    static BackpackItem small, big;
    @BeforeAll static void start() {
        small = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("sophisticatedbackpacks:backpack"), new BackpackItem(27, 1));
        big = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("sophisticatedbackpacks:gold_backpack"), new BackpackItem(81, 3));
        Client.start("{\"mods\":[\"tensura\",\"jei\",\"curios\",\"sophisticatedbackpacks\",\"sophisticatedcore\",\"ftblibrary\"],\"player\":{\"name\":\"R\",\"race\":\"tensura:slime\"},\"races\":[{\"id\":\"tensura:slime\"}]}");
    }
    static String p(mezz.jei.api.gui.handlers.IGuiProperties g) { return g == null ? "null" : g.guiLeft() + "," + g.guiTop() + " " + g.guiXSize() + "x" + g.guiYSize() + " of " + g.screenWidth() + "x" + g.screenHeight(); }
    @Test void curios() {
        var mc = Client.mc();
        mc.setScreen(null);
        CuriosStandIn.setSlots(mc.player.getUUID(), new LinkedHashMap<>(Map.of("ring", 40)), true);
        mc.getWindow().setGuiSize(960, 540, 2);
        Client.act("key key.inventory");
        var s = (SurvivalUiScreen) Client.screen();
        Client.texts();
        s.selectPage(InventoryPage.ACCESSORIES);
        Client.act("tick");
        System.out.println("screen " + Client.screen() + " page " + ((SurvivalUiScreen) Client.screen()).selectedPage() + " content " + ((SurvivalUiScreen) Client.screen()).pageContent() + " menu " + mc.player.containerMenu);
        s = (SurvivalUiScreen) Client.screen();
        var g = mc.renderFrame();
        for (var d : g.drawnTexts()) if (d.text().length() > 1) System.out.println("text " + d);
        var menu = (top.theillusivec4.curios.common.inventory.container.CuriosContainer) s.getMenu();
        System.out.println("page " + menu.currentPage + "/" + menu.totalPages + " cos " + menu.isViewingCosmetics + " bounds " + s.contentBounds());
        long shown = menu.slots.stream().filter(x -> x instanceof top.theillusivec4.curios.common.inventory.CurioSlot && x.x > -2000).count();
        System.out.println("shown curio slots " + shown);
        s.selectPage(InventoryPage.CHARACTER);
        System.out.println("screen " + Client.screen() + " menu " + mc.player.containerMenu);
        mc.getWindow().setGuiSize(480, 270, 2);
    }
    @Test void explore() {
        System.out.println("blacklist " + FTBLibraryClientApi.get().getSidebarScreenBlacklist());
        var mc = Client.mc();
        BackpacksStandIn.give(mc.player, 9, small); BackpacksStandIn.give(mc.getSingleplayerServer().getPlayerList().getPlayers().get(0), 9, small);
        BackpacksStandIn.give(mc.player, 12, big); BackpacksStandIn.give(mc.getSingleplayerServer().getPlayerList().getPlayers().get(0), 12, big);
        Client.act("key key.inventory", "tick");
        System.out.println("screen " + Client.screen());
        Client.texts();
        for (var w : Client.screen().children()) if (w instanceof AbstractWidget a) System.out.println("widget " + a.getClass().getSimpleName() + " " + a.getMessage().getString() + " " + a.getX() + "," + a.getY() + " " + a.getWidth() + "x" + a.getHeight() + " active " + a.active);
        Client.mc().moveMouse(407, 17); Client.texts();
        Client.act("click 407 17");
        System.out.println("after tray " + Client.screen() + " menu " + mc.player.containerMenu);
        var bs = Client.screen();
        System.out.println("jei props " + p(JeiStandIn.guiProperties(bs)) + " extra " + JeiStandIn.extraAreas(bs));
        Client.act("press ESCAPE");
        System.out.println("after esc " + Client.screen());
        Client.act("key key.inventory", "tick");
        Client.texts();
        mc.holdKey(340, 0);
        Client.act("click 407 17");
        mc.releaseKey(340, 0);
        System.out.println("after shift " + Client.screen());
        Client.act("click 407 17");
        System.out.println("after tray2 " + Client.screen() + " menu " + mc.player.containerMenu);
    }
}
