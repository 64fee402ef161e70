package com.chad.tensuragui.client;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.container.ContainerClient;
import com.chad.tensuragui.client.frontend.UserInterfaceScreen;
import com.chad.tensuragui.client.menu.MenuClient;
import com.chad.tensuragui.client.rebirth.RebirthClient;
import com.chad.tensuragui.client.skillchronicle.SkillChronicleClient;
import com.chad.tensuragui.client.ui.SceneMeshRenderer;
import com.chad.tensuragui.client.ui.SummonFx;
import com.chad.tensuragui.client.ui.UiClient;
import com.chad.tensuragui.config.LegacyConfigMigration;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client entry: client config, the config screen, shader registration and each client subsystem's bus wiring.
 */
public final class TensuraInterfaceClient {

    private static boolean initialised;

    private TensuraInterfaceClient() {}

    /** Wire the client. Called once from {@link TensuraInterface} with the live mod bus + container. */
    public static void init(IEventBus modBus, ModContainer container) {
        // A second call would add every listener and the config again, so it fails loudly instead.
        if (initialised) throw new IllegalStateException("TensuraInterfaceClient.init called twice");
        initialised = true;

        // Copy any legacy client config before registering the spec.
        LegacyConfigMigration.copyClient();
        // The legacy copy must run first so its file is in place when the config loads under this
        // name.
        container.registerConfig(ModConfig.Type.CLIENT, InterfaceClientConfig.SPEC, InterfaceClientConfig.FILE_NAME);

        // Refresh the client config on load and reload.
        modBus.addListener(ModConfigEvent.Loading.class, InterfaceClientConfig::onConfigEvent);
        // Both loading and reloading go to the same handler so cached values follow edits to the
        // file.
        modBus.addListener(ModConfigEvent.Reloading.class, InterfaceClientConfig::onConfigEvent);

        // The mod list's config button opens UserInterfaceScreen.
        container.registerExtensionPoint(
            IConfigScreenFactory.class,
            (IConfigScreenFactory) (mc, parent) -> new UserInterfaceScreen(parent, Minecraft.getInstance().options));

        modBus.addListener(TensuraInterfaceClient::onClientSetup);

        // Shaders for the scene mesh renderer and summon effects.
        modBus.addListener(SceneMeshRenderer::registerShaders);
        // Shader registration listeners go on the mod bus here, before that registration event
        // fires.
        modBus.addListener(SummonFx::registerShaders);

        // Subsystem wiring.
        MenuClient.init(modBus, container);
        UiClient.init(modBus, container);
        ContainerClient.init(modBus, container);
        RebirthClient.init(modBus, container);
        // Skill Chronicle wiring takes only the bus, unlike the other subsystems.
        SkillChronicleClient.init(modBus);

        TensuraInterface.LOG.info("{} client init done", TensuraInterface.DISPLAY_NAME);
    }

    private static void onClientSetup(FMLClientSetupEvent e) {
        TensuraInterface.LOG.info("{} client setup (client config enabled = {})",
            TensuraInterface.DISPLAY_NAME, InterfaceClientConfig.enabled());
    }
}
