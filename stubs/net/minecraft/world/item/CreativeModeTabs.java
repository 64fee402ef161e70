package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs: the search tab plus whatever tabs were registered
 * in {@link BuiltInRegistries#CREATIVE_MODE_TAB}; the search tab lists every category tab's items.
 */
public class CreativeModeTabs {
    private static final CreativeModeTab SEARCH = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
            ResourceLocation.withDefaultNamespace("search"),
            CreativeModeTab.builder().title(Component.translatable("itemGroup.search")).type(CreativeModeTab.Type.SEARCH).build());

    public static CreativeModeTab searchTab() {
        return SEARCH;
    }

    public static List<CreativeModeTab> allTabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList();
    }

    public static List<CreativeModeTab> tabs() {
        return allTabs().stream().filter(CreativeModeTab::shouldDisplay).toList();
    }

    /**
     * Rebuilds and returns true on every call; the game returns false without rebuilding when the
     * parameters match its last call, and drops repeated stacks from the search list.
     */
    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, holders);
        List<ItemStack> all = new ArrayList<>();
        for (CreativeModeTab tab : allTabs()) {
            if (tab.getType() == CreativeModeTab.Type.CATEGORY) {
                tab.buildContents(parameters);
                all.addAll(tab.getSearchTabDisplayItems());
            }
        }
        SEARCH.setDisplayItems(all);
        return true;
    }
}
