package com.chad.tensuragui.invui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.invui.*;
import net.minecraft.world.inventory.Slot;
import org.junit.jupiter.api.*;

class T7Scratch {
    @BeforeAll static void start() {
        Client.start("{\"mods\":[\"tensura\"],\"gui\":{\"width\":960,\"height\":540,\"scale\":2},\"player\":{\"name\":\"R\",\"race\":\"tensura:slime\"},\"races\":[{\"id\":\"tensura:slime\"}]}");
    }
    @Test void settings() {
        Client.mc().setScreen(null); Client.act("key key.inventory");
        var s = (SurvivalUiScreen) Client.screen();
        s.selectPage(InventoryPage.SETTINGS);
        Client.texts();
        var v = s.contentBounds();
        System.out.println("viewport " + v);
        // next arrow
        Client.act("click " + (v.x() + 320 - 11) + " " + (v.y() + 29));
        System.out.println("after next: " + Client.screen() + " " + (Client.screen() instanceof SurvivalUiScreen u ? u.inventoryStyle() + " " + u.selectedPage(): ""));
        s = (SurvivalUiScreen) Client.screen();
        Client.texts();
        v = s.contentBounds();
        System.out.println("viewport " + v + " page " + s.selectedPage());
        // edit
        Client.act("click " + (v.x() + 30) + " " + (v.y() + 100));
        System.out.println("after edit: " + Client.screen());
        System.out.println("  " + Client.texts().stream().filter(t -> t.length() > 1).toList());
        Client.act("press ESCAPE");
        System.out.println("after esc: " + Client.screen());
        Client.act("press ESCAPE");
        System.out.println("after esc2: " + Client.screen());
    }
    @Test void editor() {
        Client.mc().setScreen(null); Client.act("key key.inventory");
        var s = (SurvivalUiScreen) Client.screen();
        s.editLayout();
        var e = (SurvivalUiScreen) Client.screen();
        var g = Client.mc().renderFrame();
        for (var d : g.drawnTexts()) if (d.text().length() > 1) System.out.println("ed text " + d);
        Slot h = e.getMenu().slots.get(36);
        Slot m = e.getMenu().slots.get(9);
        System.out.println("before 36 " + h.x + "," + h.y + " 9 " + m.x + "," + m.y);
        int x = h.x + 8, y = h.y + 8;
        Client.mc().mouseDown(x, y, 0);
        Client.mc().moveMouse(x + 20, y - 10);
        Client.mc().moveMouse(x + 40, y - 30);
        Client.mc().mouseUp(x + 40, y - 30, 0);
        System.out.println("after drag 36 " + h.x + "," + h.y + " 9 " + m.x + "," + m.y);
        System.out.println("offsets " + com.chad.tensuragui.client.config.InterfaceClientConfig.get(com.chad.tensuragui.client.config.InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS));
        Client.act("press ESCAPE");
        System.out.println("offsets after esc " + com.chad.tensuragui.client.config.InterfaceClientConfig.get(com.chad.tensuragui.client.config.InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS));
        Client.mc().setScreen(null); Client.act("key key.inventory");
        s = (SurvivalUiScreen) Client.screen();
        Client.texts();
        h = s.getMenu().slots.get(36);
        System.out.println("reopen 36 " + h.x + "," + h.y);
        s.editLayout();
        e = (SurvivalUiScreen) Client.screen();
        Client.texts();
        h = e.getMenu().slots.get(36);
        Client.act("click " + (h.x + 8) + " " + (h.y + 8) + " 1");
        System.out.println("after reset 36 " + h.x + "," + h.y);
        System.out.println("offsets " + com.chad.tensuragui.client.config.InterfaceClientConfig.get(com.chad.tensuragui.client.config.InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS));
    }
    @Test void items() {
        var gem = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.ITEM, net.minecraft.resources.ResourceLocation.parse("test:gem"), new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        var mc = Client.mc();
        mc.player.getInventory().setItem(9, new net.minecraft.world.item.ItemStack(gem, 5));
        mc.setScreen(null); Client.act("key key.inventory");
        var s = (SurvivalUiScreen) Client.screen();
        s.selectPage(InventoryPage.CHARACTER);
        Client.texts();
        Slot a = s.getMenu().slots.get(9), b = s.getMenu().slots.get(10);
        Client.act("click " + (a.x + 8) + " " + (a.y + 8));
        System.out.println("carried " + s.getMenu().getCarried() + " a " + a.getItem());
        Client.act("click " + (b.x + 8) + " " + (b.y + 8));
        System.out.println("carried " + s.getMenu().getCarried() + " b " + b.getItem() + " inv10 " + mc.player.getInventory().getItem(10));
        Client.act("click " + (b.x + 8) + " " + (b.y + 8) + " 1");
        System.out.println("right: carried " + s.getMenu().getCarried() + " b " + b.getItem());
        // frames toggle in the editor
        boolean before = InventoryPresentation.componentFrames();
        Client.act("click " + (b.x + 8) + " " + (b.y + 8));
        s.editLayout();
        var g = mc.renderFrame();
        var fr = g.drawnTexts().stream().filter(d -> d.text().equals(InventoryPresentation.framesLabel().getString())).findFirst().get();
        Client.act("click " + (fr.x() + 4) + " " + (fr.y() + 3));
        System.out.println("frames " + before + " -> " + InventoryPresentation.componentFrames());
        Client.act("press ESCAPE");
    }
    @Test void explore() {
        Client.mc().setScreen(null); Client.act("key key.inventory");
        var s = (SurvivalUiScreen) Client.screen();
        Client.texts();
        System.out.println("style " + s.inventoryStyle() + " page " + s.selectedPage() + " tabs " + s.pageTabBounds() + " content " + s.contentBounds());
        for (Slot slot : s.getMenu().slots) System.out.println("slot " + slot.index + " " + slot.x + "," + slot.y);
        var tabs = s.pageTabBounds();
        for (int i = 0; i < tabs.size(); i++) {
            var r = tabs.get(i);
            Client.act("click " + (r.x() + r.w() / 2) + " " + (r.y() + r.h() / 2));
            var now = Client.screen();
            System.out.println("tab " + i + " -> " + now.getClass().getSimpleName() + " " + (now instanceof SurvivalUiScreen u ? u.selectedPage() + " " + u.pageContent() : ""));
            System.out.println("  " + Client.texts().stream().filter(t -> t.length() > 1).toList());
            if (!(now instanceof SurvivalUiScreen)) break;
        }
    }
}
