package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.CreativeModeTab;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.common.CreativeModeTabRegistry: the creative tabs
 * in their display order, as the launcher or a test set them.
 */
public final class CreativeModeTabRegistry {
    private static final List<CreativeModeTab> SORTED = new ArrayList<>();

    private CreativeModeTabRegistry() {
    }

    /**
     * Empty until set; NeoForge sorts the registered tabs itself.
     */
    public static List<CreativeModeTab> getSortedCreativeModeTabs() {
        return Collections.unmodifiableList(SORTED);
    }

    /** Stand-in-internal: the tabs, in display order. */
    public static void setSortedCreativeModeTabs(Collection<CreativeModeTab> tabs) {
        SORTED.clear();
        SORTED.addAll(tabs);
    }
}
