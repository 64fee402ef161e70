package com.chad.tensuragui.client.container;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * The built-in themed container pack: required, placed at TOP, movable by the player.
 * It is offered to the repository only while Classic mode is off.
 */
public final class ThemePack {
    public static final String FOLDER = "resourcepacks";
    public static final String NAME = "tempest_theme";
    public static final String PACK_ID = "tensura_gui/tempest_theme";

    /** Classic mode value the resources were last reconciled against; null = never. */
    private static Boolean appliedClassic;

    /**
     * Rescans the pack repository and reloads resources when Classic mode changed since the
     * last reconcile. No-op when already reconciled.
     */
    public static void refreshClassic() {
        Minecraft mc = Minecraft.getInstance();
        boolean classic = InterfaceClientConfig.classic();
        // Null means no reconcile has happened yet, so the first call always reloads.
        if (appliedClassic != null && appliedClassic == classic) return;
        // Recorded before reloading so that a later tick does not start a second reload for the
        // same value.
        appliedClassic = classic;
        // The repository must be rescanned first so the source below re-evaluates Classic mode
        // before resources reload.
        mc.getResourcePackRepository().reload();
        mc.reloadResourcePacks();
    }

    /** Reconciles Classic mode once no overlay is showing and a player is present. */
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Waits until no reload overlay is up and a world is loaded, so a reload is never started
        // on top of another.
        if (mc.getOverlay() == null && mc.player != null) {
            refreshClassic();
        }
    }

    private ThemePack() {}

    /** Registers the in-jar pack as a repository source that adds it only when Classic mode is off. */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only the client resources repository gets the pack; the data pack scan is skipped.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        try {
            IModFileInfo self = ModList.get().getModFileById("tensura_gui");
            Path root = self == null ? null : self.getFile().findResource(FOLDER, NAME);
            // Missing jar entry, directory or pack.mcmeta are all handled as an absent pack;
            // nothing is registered and the checks in ThemeTextures then keep every screen
            // vanilla.
            if (root == null || !Files.isDirectory(root) || !Files.isRegularFile(root.resolve("pack.mcmeta"))) {
                TensuraInterface.LOG.error("{}: built-in theme pack {}/{} not found in the jar - container repaints disabled",
                        "Tensura GUI", FOLDER, NAME);
                return;
            }
            Pack pack = Pack.readMetaAndCreate(
                    new PackLocationInfo(PACK_ID,
                            Component.translatable("tensura_gui.pack.theme"), PackSource.BUILT_IN, Optional.empty()),
                    new PathPackResources.PathResourcesSupplier(root),
                    PackType.CLIENT_RESOURCES,
                    // required, TOP, fixedPosition=false → the player may still move it.
                    new PackSelectionConfig(true, Pack.Position.TOP, false));
            if (pack == null) {
                TensuraInterface.LOG.error("{}: built-in theme pack has an unreadable pack.mcmeta - not registered", "Tensura GUI");
                return;
            }
            event.addRepositorySource(consumer -> {
                // Each repository scan records the mode it applied, so refreshClassic sees it as
                // reconciled and does not reload again.
                appliedClassic = InterfaceClientConfig.classic();
                // In Classic mode the pack is simply not offered, so the repository drops it.
                if (!appliedClassic) consumer.accept(pack);
            });
            TensuraInterface.LOG.info("{}: built-in resource pack '{}' registered (TOP, required, movable)", "Tensura GUI", PACK_ID);
        } catch (RuntimeException cause) {
            TensuraInterface.LOG.error("{}: registering the built-in theme pack failed", "Tensura GUI", cause);
        }
    }
}
