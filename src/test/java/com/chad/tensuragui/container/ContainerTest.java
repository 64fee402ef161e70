package com.chad.tensuragui.container;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.container.ChestSearch;
import com.chad.tensuragui.client.container.ContainerChrome;
import com.chad.tensuragui.client.container.ContainerTheme;
import com.chad.tensuragui.client.container.ThemePack;
import com.chad.tensuragui.client.ui.widget.ContainerItemSidebar;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContainerTest {
    @BeforeAll
    static void start() {
        Client.start("""
            {"mods": ["tensura", "manascore", "architectury", "jei"],
             "races": [{"id": "tensura:slime", "name": "Slime"}],
             "player": {"name": "Rimuru", "race": "tensura:slime"}}""");
    }

    static ContainerScreen chest() {
        var mc = Client.mc();
        var menu = ChestMenu.threeRows(1, mc.player.getInventory(), new SimpleContainer(27));
        mc.player.containerMenu = menu;
        var screen = new ContainerScreen(menu, mc.player.getInventory(), Component.literal("Chest"));
        mc.setScreen(screen);
        return screen;
    }

    @Test
    void explore() {
        var mc = Client.mc();
        System.out.println("selected " + mc.getResourcePackRepository().getSelectedIds());
        var s = chest();
        System.out.println("kind " + ContainerTheme.kind(s) + " layout " + ContainerChrome.layout(s));
        System.out.println("field " + ChestSearch.field(s) + " area " + ChestSearch.area(s));
        var sb = ContainerItemSidebar.sidebar(s);
        System.out.println("sidebar " + (sb == null ? null : sb.available() + " " + sb.layout()));
        for (var d : mc.renderFrame().drawnTexts()) System.out.println("  " + d);
    }
}
