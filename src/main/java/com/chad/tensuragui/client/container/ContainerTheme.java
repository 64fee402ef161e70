package com.chad.tensuragui.client.container;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.compat.curios.CuriosContainerCompat;
import com.chad.tensuragui.client.compat.sbcore.SbContainerCompat;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.compat.Mods;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BlastFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.gui.screens.inventory.SmokerScreen;
import net.minecraft.resources.ResourceLocation;

public final class ContainerTheme {
    /**
     * Text color that vanilla container labels are drawn with; labelColor retints only this exact
     * RGB.
     */
    public static final int VANILLA_LABEL = 0x404040;

    public enum Kind {
        NONE, REPAINT, CHROME, STORAGE, CURIOS;

        /** Any theme texture in use. */
        public boolean themed() { return this != NONE; }

        /** Screens laid out with the chrome panel. */
        public boolean chrome() { return this == CHROME || this == STORAGE || this == CURIOS; }
    }

    /** A screen's theme kind and the texture it depends on. */
    private record Theme(Kind kind, @Nullable ResourceLocation texture) {}

    /**
     * Shared result for every unmatched class, so the cache holds one instance for all of them.
     */
    private static final Theme UNTHEMED = new Theme(Kind.NONE, null);
    /**
     * Keyed by the exact runtime class; a subclass gets its own entry and is classified on its
     * own.
     */
    private static final Map<Class<?>, Theme> KINDS = new ConcurrentHashMap<>();

    /** Vanilla container texture path (textures/gui/container/). */
    private static ResourceLocation vanilla(String name) {
        return ResourceLocation.withDefaultNamespace("textures/gui/container/" + name + ".png");
    }

    static final ResourceLocation GENERIC_54 = vanilla("generic_54");
    static final ResourceLocation DISPENSER = vanilla("dispenser");
    static final ResourceLocation SB_STORAGE = ResourceLocation.fromNamespaceAndPath(
            "sophisticatedcore", "textures/gui/storage_background_9.png");
    static final ResourceLocation CURIOS_INVENTORY = ResourceLocation.fromNamespaceAndPath(
            "curios", "textures/gui/curios/inventory.png");

    /**
     * Addon screens whose background is repainted. Name-matched because the classes are
     * optional addon dependencies, absent at compile time.
     */
    private static final Map<String, ResourceLocation> REPAINT_BY_NAME = Map.of(
            "dev.ben.blensura.client.MagicPouchScreen", GENERIC_54,
            "com.tom.storagemod.screen.FilingCabinetScreen", GENERIC_54,
            "com.tom.storagemod.screen.ItemFilterScreen", DISPENSER,
            "de.ellpeck.naturesaura.gui.GuiEnderCrate", GENERIC_54
    );

    private ContainerTheme() {}

    /**
     * Theme kind of a screen, cached per class. A themed screen whose texture is not provided
     * by the theme pack reverts to {@link Kind#NONE}.
     */
    public static Kind kind(@Nullable Screen screen) {
        if (screen == null) return Kind.NONE;
        // Classification is cached forever, but the texture check below runs on every call, so a
        // resource reload can flip the result without clearing this map.
        Theme theme = KINDS.computeIfAbsent(screen.getClass(), ContainerTheme::classify);
        // Kind.NONE has a null texture, which ThemeTextures.ours treats as ours, so unthemed
        // screens fall through unchanged.
        if (theme.kind().themed() && !ThemeTextures.ours(theme.texture())) return Kind.NONE;
        return theme.kind();
    }

    public static boolean themed(@Nullable Screen screen) {
        return kind(screen).themed();
    }

    /** Master switch and the containers-chrome config value. */
    public static boolean chromeEnabled() {
        return InterfaceClientConfig.enabled() && InterfaceClientConfig.get(InterfaceClientConfig.CONTAINERS_CHROME);
    }

    /** The label retint: vanilla (4210752)-gray text only, themed screens only. */
    public static int labelColor(@Nullable Screen screen, int color) {
        // The alpha byte is masked off before comparing, so 0x404040 with any alpha counts; the
        // replacement is returned fully opaque.
        return (color & 0xFFFFFF) == VANILLA_LABEL && themed(screen) ? 0xFFF0CC6E : color;
    }

    /**
     * Only chrome and storage screens hide their vanilla title, and only when
     * {@link ContainerChrome} lays out a cartouche for it.
     */
    public static boolean hideTitle(@Nullable Screen screen) {
        Kind kind = kind(screen);
        // CURIOS is a chrome kind but keeps its vanilla title.
        if (kind != Kind.CHROME && kind != Kind.STORAGE) return false;
        // A null layout means chrome has nothing to draw, so the title stays.
        ContainerChrome.Layout lay = ContainerChrome.layout(screen);
        return lay != null && lay.cartouche();
    }

    private static Theme classify(Class<?> cls) {
        if (cls == ContainerScreen.class) return new Theme(Kind.CHROME, GENERIC_54);
        if (cls == CraftingScreen.class) return new Theme(Kind.CHROME, vanilla("crafting_table"));
        if (cls == FurnaceScreen.class) return new Theme(Kind.CHROME, vanilla("furnace"));
        if (cls == BlastFurnaceScreen.class) return new Theme(Kind.CHROME, vanilla("blast_furnace"));
        if (cls == SmokerScreen.class) return new Theme(Kind.CHROME, vanilla("smoker"));
        if (cls == ShulkerBoxScreen.class) return new Theme(Kind.CHROME, vanilla("shulker_box"));
        // Exact-class matching everywhere, never instanceof.
        if (cls == DispenserScreen.class) return new Theme(Kind.REPAINT, DISPENSER);
        if (cls == HopperScreen.class) return new Theme(Kind.REPAINT, vanilla("hopper"));
        if (cls == BrewingStandScreen.class) return new Theme(Kind.REPAINT, vanilla("brewing_stand"));
        if (cls == InventoryScreen.class) return new Theme(Kind.REPAINT, vanilla("inventory"));

        // Looked up by fully qualified name, so a renamed or moved addon class silently stops
        // matching.
        ResourceLocation repaint = REPAINT_BY_NAME.get(cls.getName());
        if (repaint != null) return new Theme(Kind.REPAINT, repaint);

        // Optional addon screens: only call into a compat class after its mod's presence check passes.
        try {
            // The presence check must come first in each condition: short-circuiting keeps the
            // compat class from being touched when the mod is absent.
            if (Mods.sophisticatedCore() && SbContainerCompat.isStorageScreen(cls)) {
                return new Theme(Kind.STORAGE, SB_STORAGE);
            }
            // Storage settings screens: repainted with the storage background.
            if (Mods.sophisticatedCore() && SbContainerCompat.isSettingsScreen(cls)) {
                return new Theme(Kind.REPAINT, SB_STORAGE);
            }
            if (Mods.curios() && CuriosContainerCompat.isCuriosScreen(cls)) {
                return new Theme(Kind.CURIOS, CURIOS_INVENTORY);
            }
        } catch (LinkageError | RuntimeException cause) {
            TensuraInterface.LOG.warn("{}: container theme check failed for {} - left vanilla", "Tensura GUI", cls.getName(), cause);
        }
        return UNTHEMED;
    }
}
