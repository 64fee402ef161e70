/*
 * Launches the client once for the whole class, on a config folder seeded with old-name and
 * current-name files. Standard error is captured during that launch. The tests then check the
 * captured log, which files were copied to the new names, the registered configs and the mod
 * list's config screen. The seeding has to happen before the launch, and every test reads the
 * state left by that one start.
 */
package com.chad.tensuragui;

import com.chad.tensuragui.client.frontend.UserInterfaceScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Startup, the legacy config copy and the mod list's Config button (the build issue's jobs). */
class StartupTest {

    private static final Path CONFIG = Path.of("config");
    /**
     * Standard error as captured during the launch; only the log test reads it.
     */
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        // Calls clearConfig and launch rather than Client.start, because start would clear the
        // config folder again after the files below are written.
        Client.clearConfig();
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("tensura_interface-client.toml"), "# legacy client\n");
        Files.writeString(CONFIG.resolve("tensura_interface-seen_skills.json"), "[\"tensura:predator\"]");
        Files.writeString(CONFIG.resolve("tensura_interface-common.toml"), "# legacy common\n");
        // A current common file already exists, so the legacy common file must not be copied over
        // it. The legacy client and seen-skills files have no current counterpart and are expected
        // to be copied.
        Files.writeString(CONFIG.resolve("tensura_gui-common.toml"), "# current common\n");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            Client.launch("{\"mods\": [\"tensura\", \"jei\"]}");
        } finally {
            // Restored in finally, so a failed launch does not leave standard error redirected for
            // later test classes in the same JVM.
            System.setErr(err);
        }
        log = captured.toString();
    }

    @Test
    void startupLogsConstructionIntegrationsAndClientSetup() {
        assertTrue(log.contains("Tensura GUI 1.0.0 constructed on CLIENT"), log);
        assertTrue(log.contains("Optional integrations present: jei"), log);
        assertTrue(log.contains("Tensura GUI client init done"), log);
        assertTrue(log.contains("client setup (client config enabled = true)"), log);
    }

    @Test
    void legacyFilesAreCopiedButNeverOverAnExistingFile() throws Exception {
        assertEquals("# legacy client\n", Files.readString(CONFIG.resolve("tensura_gui-client.toml")));
        assertEquals("[\"tensura:predator\"]", Files.readString(CONFIG.resolve("tensura_gui-seen_skills.json")));
        assertEquals("# current common\n", Files.readString(CONFIG.resolve("tensura_gui-common.toml")));
    }

    @Test
    void clientAndCommonConfigsAreRegistered() {
        ModContainer container = ModList.get().getModContainerById(TensuraInterface.MODID).orElseThrow();
        // Two configs are expected: one for the client and the common one that is checked by name
        // below.
        assertEquals(2, container.getConfigs().size());
        assertTrue(container.getConfigs().stream().anyMatch(c -> c.getType() == ModConfig.Type.COMMON
            && c.getFileName().equals("tensura_gui-common.toml")));
    }

    @Test
    void configButtonOpensUserInterfaceScreenOverItsParent() {
        ModContainer container = ModList.get().getModContainerById(TensuraInterface.MODID).orElseThrow();
        TitleScreen parent = new TitleScreen();
        var screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
        Client.mc().setScreen(screen);
        assertInstanceOf(UserInterfaceScreen.class, Client.screen());
        Client.act("press ESCAPE");
        // Escape must hand back the exact parent object that was passed to the factory.
        assertEquals(parent, Client.screen());
    }
}
