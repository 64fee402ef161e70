/*
 * Registers the rebirth screen's client hooks: game-bus listeners for screen swapping, guard and
 * warmup ticks and warmup rendering, plus mod-bus listeners for reload listeners, client setup and
 * shader registration. Nothing runs in init itself; each handler runs only when its bus fires the
 * event.
 */
package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.compat.ftblibrary.FtbLibraryCompat;
import com.chad.tensuragui.client.rebirth.awakening.AwakeningScene;
import com.chad.tensuragui.client.rebirth.data.RebirthResources;
import com.chad.tensuragui.client.ui.LakeScene;
import com.chad.tensuragui.client.ui.TextCache;
import com.chad.tensuragui.compat.Mods;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client wiring for the Tempest rebirth screen: game and mod event listeners, reload listeners and
 * shader registration.
 */
public final class RebirthClient {

    private RebirthClient() {}

    /**
     * Game events go to NeoForge.EVENT_BUS and lifecycle events to the given mod bus; calling init
     * twice would register every listener twice.
     */
    public static void init(IEventBus modBus, ModContainer container) {
        // LOW priority lets listeners at higher priorities handle the screen-opening event before
        // RebirthSwap sees it.
        NeoForge.EVENT_BUS.addListener(
                EventPriority.LOW, RebirthSwap::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(RebirthGuard::onClientTick);
        NeoForge.EVENT_BUS.addListener(RebirthWarmup::onClientTick);
        NeoForge.EVENT_BUS.addListener(RebirthWarmup::onScreenRender);
        modBus.addListener(RebirthClient::onRegisterReloadListeners);
        modBus.addListener(RebirthClient::onClientSetup);
        modBus.addListener(LakeScene::registerShaders);
        modBus.addListener(AwakeningScene::registerShaders);
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(RebirthResources.INSTANCE);
        // Cached text is dropped on every resource reload.
        event.registerReloadListener(
                (ResourceManagerReloadListener) (ResourceManager manager) ->
                        TextCache.invalidateAll());
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Starts preloading the rebirth classes before the first screen opens.
        RebirthWarmup.startClassPreload();
        // enqueueWork defers the blacklist to the main thread; a failing compat call is only
        // logged as a warning, so client setup carries on.
        event.enqueueWork(() -> {
            // The check keeps the FTB Library compat class from being reached when that mod is
            // absent.
            if (Mods.ftbLibrary()) {
                try {
                    FtbLibraryCompat.blacklist(TempestReincarnationScreen.class.getName());
                } catch (RuntimeException | LinkageError error) {
                    TensuraInterface.LOG.warn(
                            "FTB Library sidebar blacklist failed for the rebirth screen", error);
                }
            }
        });
    }
}
