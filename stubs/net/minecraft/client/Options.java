package net.minecraft.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Stand-in for Minecraft's net.minecraft.client.Options: the vanilla key mappings the game
 * handles (inventory, chat, command), the full key mapping array (mods' mappings are added at key
 * registration) and the few settings the mod reads.
 */
public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.KEY_T, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", 47, "key.categories.multiplayer");
    public KeyMapping[] keyMappings = new KeyMapping[] {keyInventory, keyChat, keyCommand};
    public boolean advancedItemTooltips;
    private final OptionInstance<Boolean> operatorItemsTab = OptionInstance.createBoolean("options.operatorItemsTab", false);

    public Options(Minecraft minecraft) {
    }

    public OptionInstance<Boolean> operatorItemsTab() {
        return operatorItemsTab;
    }

    /**
     * Writes nothing in this stub, unlike the game, which saves settings to options.txt.
     */
    public void save() {
    }

    /** Stand-in internal: appends mappings (e.g. those of RegisterKeyMappingsEvent) to {@link #keyMappings}. */
    public void addKeyMappings(Collection<KeyMapping> mappings) {
        Set<KeyMapping> all = new LinkedHashSet<>(Arrays.asList(keyMappings));
        all.addAll(mappings);
        keyMappings = all.toArray(new KeyMapping[0]);
    }
}
