package com.chad.tensuragui;

import com.chad.tensuragui.client.TensuraInterfaceClient;
import com.chad.tensuragui.compat.Mods;
import com.chad.tensuragui.config.InterfaceCommonConfig;
import com.chad.tensuragui.config.LegacyConfigMigration;
import com.chad.tensuragui.skillchronicle.ChronicleNetwork;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod entry. Registers common setup, then hands off to {@link ChronicleNetwork} (both dists)
 * and {@link TensuraInterfaceClient} (client only).
 */
@Mod(TensuraInterface.MODID)
public final class TensuraInterface {

    public static final String MODID = "tensura_gui";
    public static final String DISPLAY_NAME = "Tensura GUI";
    public static final Logger LOG = LoggerFactory.getLogger("TensuraGUI");

    public TensuraInterface(IEventBus modBus, ModContainer container, Dist dist) {
        // Common setup logs the optional integrations summary once per launch, on either dist.
        modBus.addListener(TensuraInterface::onCommonSetup);
        // The legacy common file is copied first, so it is in place when the config loads under this name.
        LegacyConfigMigration.copyCommon();
        container.registerConfig(ModConfig.Type.COMMON, InterfaceCommonConfig.SPEC, InterfaceCommonConfig.FILE_NAME);
        modBus.addListener(ModConfigEvent.Loading.class, InterfaceCommonConfig::onConfigEvent);
        modBus.addListener(ModConfigEvent.Reloading.class, InterfaceCommonConfig::onConfigEvent);
        // Registered on both dists.
        ChronicleNetwork.init(modBus);

        // Client classes are only touched behind this check, so a dedicated server never loads
        // them.
        if (dist.isClient()) TensuraInterfaceClient.init(modBus, container);

        // The version comes from the mod's metadata, so the log line shows whatever that metadata
        // declares.
        LOG.info("{} {} constructed on {}", DISPLAY_NAME, container.getModInfo().getVersion(), dist);
    }

    /** Namespaced id for {@code path} under {@link #MODID}. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    private static void onCommonSetup(FMLCommonSetupEvent e) {
        LOG.info("Optional integrations present: {}", Mods.summary());
    }
}
