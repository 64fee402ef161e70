package com.chad.tensuragui.invui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.invui.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;
import org.junit.jupiter.api.*;
import java.util.*;

class T7Creative {
    static Item gem, ore, apple;
    @BeforeAll static void start() {
        gem = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magic_gem"), new Item(new Item.Properties()));
        ore = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magisteel_ore"), new Item(new Item.Properties()));
        apple = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:apple"), new Item(new Item.Properties()));
        var a = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ResourceLocation.parse("test:gems"),
            CreativeModeTab.builder().title(Component.literal("Gems")).displayItems((p, o) -> { o.accept(gem); o.accept(ore); }).build());
        var b = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ResourceLocation.parse("test:food"),
            CreativeModeTab.builder().title(Component.literal("Food")).displayItems((p, o) -> o.accept(apple)).build());
        CreativeModeTabRegistry.setSortedCreativeModeTabs(List.of(a, b));
        Client.start("{\"mods\":[\"tensura\"],\"gui\":{\"width\":960,\"height\":540,\"scale\":2},\"player\":{\"name\":\"R\",\"mode\":\"creative\",\"race\":\"tensura:slime\"},\"races\":[{\"id\":\"tensura:slime\"}]}");
    }
    static Object layout(Object s) throws Exception { var f = CreativeUiScreen.class.getDeclaredField("layout"); f.setAccessible(true); return f.get(s); }
    static int[] find(CreativeUiScreen s, Hit.Kind kind) throws Exception {
        CreativeLayout l = (CreativeLayout) layout(s);
        int o = s.itemSidebar().origin();
        for (int y = 0; y < s.height; y += 2) for (int x = 0; x < s.width; x += 2) {
            Hit h = l.hitAt(x - o, y); if (h != null && h.kind() == kind) return new int[]{x, y, h.index()};
        }
        return null;
    }
    @Test void explore() throws Exception {
        Client.act("key key.inventory");
        System.out.println("screen " + Client.screen());
        var s = (CreativeUiScreen) Client.screen();
        var g = Client.mc().renderFrame();
        for (var d : g.drawnTexts()) if (d.text().length() > 1) System.out.println("text " + d);
        for (var d : g.drawnTexts()) if (d.y() > 280 && d.y() < 310) System.out.println("low " + d);
        Client.act("click 90 134");
        for (int i = 0; i < 3; i++) { Slot sl = s.getMenu().slots.get(i); System.out.println("after gems cell " + i + " " + sl.x + "," + sl.y + " " + sl.getItem()); }
        Slot c1 = s.getMenu().slots.get(1);
        Client.mc().moveMouse(c1.x + 8, c1.y + 8); Client.texts();
        Client.mc().moveMouse(684, 292); Client.texts(); Client.act("click 684 292");
        System.out.println("carried " + s.getMenu().getCarried());
        Client.mc().moveMouse(684, 292); Client.texts(); Client.act("click 684 292");
        System.out.println("carried " + s.getMenu().getCarried());
        Client.mc().moveMouse(800, 292); Client.texts(); Client.act("click 800 292");
        System.out.println("carried " + s.getMenu().getCarried());
        Client.act("click 400 42", "type steel");
        Client.texts();
        for (int i = 0; i < 3; i++) { Slot sl = s.getMenu().slots.get(i); System.out.println("search cell " + i + " " + sl.getItem()); }
        Slot h0 = s.getMenu().slots.stream().filter(x -> x.index >= 480).findFirst().get();
        System.out.println("hotbar0 " + h0.index + " " + h0.x + "," + h0.y);
        Client.mc().moveMouse(h0.x + 8, h0.y + 8); Client.texts(); Client.act("click " + (h0.x + 8) + " " + (h0.y + 8));
        System.out.println("carried " + s.getMenu().getCarried() + " hotbar " + Client.mc().player.getInventory().getItem(0) + " invmenu36 " + Client.mc().player.inventoryMenu.getSlot(36).getItem());
        Client.mc().moveMouse(700, 405); Client.texts(); Client.act("click 700 405");
        System.out.println("screen " + Client.screen());
        for (Hit.Kind k : Hit.Kind.values()) System.out.println(k + " " + Arrays.toString(find(s, k)));
        for (int i = 0; i < 6; i++) { Slot sl = s.getMenu().slots.get(i); System.out.println("cell " + i + " " + sl.x + "," + sl.y + " " + sl.getItem()); }
    }
}
