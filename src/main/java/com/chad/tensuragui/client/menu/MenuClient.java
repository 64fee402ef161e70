package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.compat.ftblibrary.FtbLibraryCompat;
import com.chad.tensuragui.client.compat.stextras.PrestigeCompat;
import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.menu.chrome.CodexBadges;
import com.chad.tensuragui.client.menu.view.SkillsView;
import com.chad.tensuragui.client.menu.view.abilities.SeenSkills;
import com.chad.tensuragui.client.skills.CooldownTracker;
import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.compat.Mods;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-bus wiring for the unified menu. Cross-mod integrations are optional — this no-ops cleanly
 * when the mods are absent.
 */
public final class MenuClient {

    private MenuClient() {}

    public static void init(IEventBus modBus, ModContainer mod) {
        // swap opening screens for ours + suppress the inventory status-effect render on our menu.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOW, MenuScreenSwap::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(MenuScreenSwap::onRenderInventoryEffects);
        // skip the in-game HUD while one of our screens is open
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST, MenuClient::onRenderGuiPre);
        com.chad.tensuragui.client.chronicle.ChronicleClient.init();
        // per-tick cooldown tracking for the local player.
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.client.event.ClientTickEvent.Post.class,
                post -> CooldownTracker.tick(net.minecraft.client.Minecraft.getInstance().player));
        // leaving the world: drop the cooldown clock, clear the SkillBar caches and persist the seen skills.
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut.class,
                out -> {
                    // Clearing per-session state here stops cooldowns and cached skills from one
                    // world carrying into the next.
                    CooldownTracker.reset();
                    SkillBar.clearCaches();
                    SeenSkills.save();
                });
        modBus.addListener(MenuClient::onClientSetup);

        // reset the prestige session state on login and logout. Guarded on the mod since the
        // compat class only works when SlimeThroneExtras is loaded.
        if (Mods.slimeThroneExtras()) {
            // Registered only when the mod is present, so PrestigeCompat is never touched when
            // SlimeThroneExtras is missing.
            NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn in)
                    -> PrestigeCompat.resetSession());
            NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut out)
                    -> PrestigeCompat.resetSession());
        }

        // themed hover tooltips on every screen of ours.
        com.chad.tensuragui.client.ui.widget.ThemedTooltip.themeScreens(
                com.chad.tensuragui.client.invui.InvUi::isOurs);

        // the new-skill count feeds the abilities badge.
        CodexBadges.setAbilitiesSource(() -> {
            LocalPlayer mp = Minecraft.getInstance().player;
            // With no player, such as on the title screen, the badge count is 0.
            return mp == null ? 0 : SkillsView.newSkillCount(mp);
        });
    }

    /** Cancel the in-game GUI render while one of our screens is up. */
    private static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        Screen s = Minecraft.getInstance().screen;
        // The list of screens here decides where the HUD is hidden; a new screen of ours needs
        // adding here too.
        if (s instanceof UnifiedMenuScreen
                || com.chad.tensuragui.client.invui.InvUi.isOurs(s)
                || com.chad.tensuragui.client.skillchronicle.SkillChronicleClient.isScreen(s)
                || s instanceof com.chad.tensuragui.client.chronicle.ChronicleScreen) {
            event.setCanceled(true);
        }
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the blacklist calls to the main thread after parallel setup.
        event.enqueueWork(() -> {
            // Blacklist every screen we take over from FTB Library's sidebar.
            if (Mods.ftbLibrary()) {
                try {
                    FtbLibraryCompat.blacklist(UnifiedMenuScreen.class.getName());
                    FtbLibraryCompat.blacklist(com.chad.tensuragui.client.chronicle.ChronicleScreen.class.getName());
                    FtbLibraryCompat.blacklist(SurvivalUiScreen.class.getName());
                    FtbLibraryCompat.blacklist(CreativeUiScreen.class.getName());
                    TensuraInterface.LOG.info("FTB Library sidebar blacklisted for {}",
                            UnifiedMenuScreen.class.getName());
                } catch (RuntimeException | LinkageError e) {
                    TensuraInterface.LOG.warn("FTB Library sidebar blacklist failed", e);
                }
            }
        });
    }
}
