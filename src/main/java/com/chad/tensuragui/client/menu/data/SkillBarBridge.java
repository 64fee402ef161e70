/*
 * A static layer the menu calls instead of SkillBar. Reads go through SkillBar.get or the player's
 * ability storage. Writes (bind, clear, mode cycling, preset changes and toggling) are passed to
 * SkillBar, and bind also clamps the mode. Only available() converts the UI slot with
 * SlotLayout.uiToIndex; the other methods pass uiSlot on as given.
 */
package com.chad.tensuragui.client.menu.data;

import com.chad.tensuragui.SlotLayout;
import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.client.skills.SlotView;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Menu-facing bridge to the {@link SkillBar} model, plus preset admin. */
public final class SkillBarBridge {
    /** A slot binding: the bound skill, its id, mode and icon. */
    public record BoundSlot(ManasSkill skill, ResourceLocation skillId, int mode,
                            ResourceLocation icon) {
        /**
         * The shared empty binding has a null skill, which is what isEmpty() tests.
         */
        public static final BoundSlot EMPTY = new BoundSlot(null, null, 0, null);
        public boolean isEmpty() { return skill == null; }
    }

    private SkillBarBridge() {}

    public static boolean available(Player player, int preset, int uiSlot) {
        // A negative index from uiToIndex marks a UI slot with no mapping.
        int slot = SlotLayout.uiToIndex(uiSlot);
        if (player == null || slot < 0 || !SlotLayout.isValidPreset(preset)) return false;
        List<?> list = TensuraStorages.getAbilityFrom(player).getAbilitySlots(preset);
        // The slot counts as available only if it lies within the preset's stored slot list.
        return list != null && slot < list.size();
    }

    public static BoundSlot slot(Player player, int preset, int uiSlot) {
        SlotView view = SkillBar.get(player, preset, uiSlot);
        // Every kind of empty view maps to the shared EMPTY, so callers check isEmpty() rather
        // than null.
        if (view == null || view.isEmpty() || view.skill() == null) return BoundSlot.EMPTY;
        return new BoundSlot(view.skill(), view.skillId(), view.mode(), view.icon());
    }

    public static void bind(int preset, int uiSlot, ResourceLocation skillId, int mode) {
        // A negative mode is clamped to 0; for example, -1 is bound as mode 0.
        SkillBar.bind(preset, uiSlot, skillId, Math.max(0, mode));
    }

    public static void clear(int preset, int uiSlot) {
        SkillBar.clear(preset, uiSlot);
    }

    public static void cycleMode(int preset, int uiSlot, boolean forward) {
        SkillBar.cycleMode(preset, uiSlot, forward);
    }

    public static void setActivePreset(int preset) { SkillBar.setActivePreset(preset); }

    public static void renamePreset(int preset, String name) { SkillBar.renamePreset(preset, name); }

    public static void toggle(ResourceLocation skillId) { SkillBar.toggle(skillId); }

    public static int activePreset(Player player) { return SkillBar.activePreset(player); }

    public static Component keyLabel(int slot) { return Component.literal(SkillBar.keyLabel(slot)); }

    public static Component keyName(int slot) { return SkillBar.keyName(slot); }

    public static boolean modeKeyConflict(int slot) { return SkillBar.hasModeKeyConflict(slot); }

    /**
     * A missing name or any RuntimeException from storage gives an empty string.
     */
    public static String presetName(Player player, int preset) {
        try {
            String name = TensuraStorages.getAbilityFrom(player).getPresetName(preset);
            return name == null ? "" : name;
        } catch (RuntimeException e) { return ""; }
    }
}
