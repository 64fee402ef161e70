/*
 * Client-side bridge between the player's Tensura ability storage and the skill bar UI: it turns
 * stored preset slots into SlotView records for drawing, and turns bar actions into request
 * packets for the server. Reads go through ability(), which yields null without a player, and
 * every getter then falls back to an empty view, zero or an empty string instead of failing. UI
 * slot numbers are mapped to storage indices with SlotLayout.uiToIndex before any storage lookup
 * or packet. Write methods check the request locally first and return true only when send handed a
 * packet to the connection. The icon cache is static state shared by icon() and clearCaches().
 */
package com.chad.tensuragui.client.skills;

import com.chad.tensuragui.SlotLayout;
import com.chad.tensuragui.client.compat.trnightmare.TrnClientCompat;
import com.chad.tensuragui.compat.Mods;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilityPreset;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class SkillBar {

    /**
     * Upper bound on a preset name's length; renamePreset cuts a longer stripped name down to this
     * many characters.
     */
    public static final int PRESET_NAME_MAX = 20;

    /**
     * Last resort of icon(), used when no candidate icon exists in the resource manager.
     */
    public static final ResourceLocation FALLBACK_ICON =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/temp_textures/item/confused_rimuru.png");

    /**
     * Cache filled by icon() and keyed by the skill's registry name; skills without a registry
     * name are never stored here, and clearCaches() empties it.
     */
    private static final Map<ResourceLocation, ResourceLocation> ICONS = new HashMap<>();

    /**
     * Icon paths for skills whose own icon is not used directly. Each override
     * is checked against the live resource manager before it is used.
     */
    private static final Map<ResourceLocation, ResourceLocation> ICON_OVERRIDES = Map.of(
            ResourceLocation.fromNamespaceAndPath("trnightmare", "nuclear_resistance"),
            ResourceLocation.fromNamespaceAndPath("trnightmare", "textures/skill/nuclear_resistance.png"));

    /**
     * Bounds check against the live storage: the preset must exist in the player's preset list and
     * the index must lie within that preset's slot list. Callers in this class pass the storage
     * index produced by uiToIndex, and they check isValidPreset first, so a negative preset never
     * reaches this test.
     */
    private static boolean slotAvailable(Player player, int preset, int uiSlot) {
        IAbility ability = ability(player);
        return ability != null
                && preset < ability.getPresets().size()
                && uiSlot >= 0
                && uiSlot < ability.getAbilitySlots(preset).size();
    }

    private SkillBar() {
    }

    public static int uiSlotCount() {
        return SlotLayout.UI_SLOTS;
    }

    public static int storageIndex(int uiSlot) {
        return SlotLayout.uiToIndex(uiSlot);
    }

    public static String keyLabel(int uiSlot) {
        return KeyLabels.of(SkillKeys.mapping(uiSlot));
    }

    public static Component keyName(int uiSlot) {
        KeyMapping key = SkillKeys.mapping(uiSlot);
        // An unbound or missing mapping gives an empty component, so the caller has no key name to
        // show.
        return key == null || key.isUnbound() ? Component.empty() : key.getTranslatedKeyMessage();
    }

    public static boolean hasModeKeyConflict(int uiSlot) {
        return SkillKeys.conflictsWithModeKey(uiSlot);
    }

    public static boolean isKeyDown(int uiSlot) {
        return SkillKeys.isDown(uiSlot);
    }

    @Nullable
    public static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

    public static int activePreset() {
        return activePreset(player());
    }

    /**
     * Falls back to preset 0 when there is no ability data or the stored index is not one
     * SlotLayout accepts.
     */
    public static int activePreset(@Nullable Player player) {
        IAbility ability = ability(player);
        if (ability == null) return 0;
        int active = ability.getActivePreset();
        return SlotLayout.isValidPreset(active) ? active : 0;
    }

    /**
     * Returns an empty string for missing data or a preset beyond the stored list; renamePreset
     * compares against this value to skip renames that change nothing.
     */
    public static String presetName(int preset) {
        IAbility abilities = ability(player());
        return abilities == null || !SlotLayout.isValidPreset(preset)
                || preset >= abilities.getPresets().size()
                ? "" : abilities.getPresetName(preset);
    }

    public static int presetCount() {
        return SlotLayout.PRESETS;
    }

    /**
     * Only preset 0 is inspected: the bar counts as expanded when that preset already holds at
     * least PRESET_SIZE abilities.
     */
    public static boolean isExpanded(@Nullable Player player) {
        IAbility abilities = ability(player);
        if (abilities == null) return false;
        List<AbilityPreset> presets = abilities.getPresets();
        return !presets.isEmpty() && presets.get(0).getAbilities().size()
                >= SlotLayout.PRESET_SIZE;
    }

    public static SlotView get(@Nullable Player player, int uiSlot) {
        return get(player, activePreset(player), uiSlot);
    }

    /**
     * Any missing piece (player data, a UI slot with no storage index, an invalid or unstored
     * preset) gives an empty view that is not marked stale.
     */
    public static SlotView get(@Nullable Player player, int preset, int uiSlot) {
        int raw = SlotLayout.uiToIndex(uiSlot);
        String label = keyLabel(uiSlot);
        IAbility abilities = ability(player);
        if (abilities == null || raw < 0 || !SlotLayout.isValidPreset(preset)
                || preset >= abilities.getPresets().size()) {
            return SlotView.empty(uiSlot, raw, preset, label, false);
        }
        List<AbilitySlot> bound = abilities.getAbilitySlots(preset);
        // The stored slot list can be shorter than the layout, so indices past its end also read
        // as empty.
        if (raw >= bound.size()) return SlotView.empty(uiSlot, raw, preset, label, false);
        AbilitySlot slot = bound.get(raw);
        return view(player, uiSlot, raw, preset, slot.getSkill(), slot.getMode(), label);
    }

    /**
     * Builds one view per UI slot in UI order, so list index i is UI slot i.
     */
    public static List<SlotView> getAll(@Nullable Player player, int preset) {
        List<SlotView> views = new ArrayList<>(SlotLayout.UI_SLOTS);
        for (int slot = 0; slot < SlotLayout.UI_SLOTS; slot++) {
            views.add(get(player, preset, slot));
        }
        return views;
    }

    /**
     * Returns the first UI slot whose non-empty view holds the skill, or -1. Stale views are empty
     * and never match; skillId must be non-null because equals is called on it.
     */
    public static int findSlot(@Nullable Player player, int preset, ResourceLocation skillId) {
        for (int slot = 0; slot < SlotLayout.UI_SLOTS; slot++) {
            SlotView view = get(player, preset, slot);
            if (!view.isEmpty() && skillId.equals(view.skillId())) return slot;
        }
        return -1;
    }

    /**
     * Builds the view of one bound slot from the player's live skill instance.
     * A bound skill the player no longer owns yields an empty, stale view.
     */
    static SlotView view(@Nullable Player player, int uiSlot, int rawSlot, int preset,
                         @Nullable ManasSkill skill, int mode, String label) {
        // No player, no bound skill or a negative mode means nothing is bound here, so the view is
        // empty but not stale.
        if (player == null || skill == null || mode < 0) {
            return SlotView.empty(uiSlot, rawSlot, preset, label, false);
        }
        Optional<ManasSkillInstance> found = SkillAPI.getSkillsFrom(player).getSkill(skill);
        // The slot names a skill the player does not own, so the empty view is flagged stale.
        if (found.isEmpty()) return SlotView.empty(uiSlot, rawSlot, preset, label, true);
        ManasSkillInstance instance = found.get();
        // Tensura skills describe their own name, mode name and cooldown display.
        Component name;
        Component modeName;
        boolean onCooldown;
        if (skill instanceof TensuraSkill tensura) {
            MutableComponent coloredName = tensura.getColoredName();
            // A Tensura skill without a colored name falls back to the instance's plain display
            // name.
            name = coloredName != null ? coloredName
                    : instance.getDisplayName();
            modeName = tensura.getModeName(instance, mode);
            onCooldown = tensura.shouldShowCoolDown(instance, player, mode);
        } else {
            // Other skills: no mode names, and a cooldown only counts when the
            // skill cannot ignore it in this mode.
            name = instance.getDisplayName();
            modeName = Component.empty();
            onCooldown = instance.onCoolDown(mode)
                    && !instance.canIgnoreCoolDown(player, mode);
        }
        // The full cooldown length is read even when the slot is off cooldown; only the fraction
        // is forced to 0 then.
        int fullSeconds = instance.getCoolDown(mode);
        double fraction = onCooldown
                ? CooldownTracker.fraction(instance.getSkillId(), mode, fullSeconds) : 0;
        double mastery = instance.getMastery();
        int maxMastery = instance.getMaxMastery();
        return new SlotView(uiSlot, rawSlot, preset, label, instance, skill,
                mode, instance.getModes(), name, modeName, icon(skill),
                fullSeconds, onCooldown, fraction, instance.isToggled(),
                instance.canBeToggled(player), mastery, maxMastery,
                masteryFraction(skill, mastery, maxMastery), false);
    }

    /**
     * The fraction shown by the bar's mastery line.
     *
     * A negative mastery is learning progress, measured against the resist
     * skill's learning point requirement (or 100 for other skills).
     */
    public static double masteryFraction(ManasSkill skill, double mastery, int maxMastery) {
        // Example: a resist skill needing 50 points with mastery -20 gives (50 - 20) / 50 = 0.6;
        // another skill at -30 gives (100 - 30) / 100 = 0.7; at -150 the result is negative and
        // clamps to 0. Math.max(1, ...) keeps the divisor at least 1.
        if (mastery < 0) {
            int requirement = skill instanceof ResistSkill resist
                    ? Math.max(1, resist.getLearningPointRequirement()) : 100;
            return clamp01((requirement - Math.abs(mastery)) / requirement);
        }
        // Without a positive maximum the skill is reported as complete
        // instead of dividing by zero.
        return maxMastery <= 0 ? 1 : clamp01(mastery / maxMastery);
    }

    private static double clamp01(double fraction) {
        return fraction < 0 ? 0 : Math.min(1, fraction);
    }

    /**
     * Candidates are tried in order: cached result, fixed override, the trnightmare compat icon,
     * then the skill's own icon, and the first one found is cached.
     */
    public static ResourceLocation icon(ManasSkill skill) {
        // Resolved once per skill and cached, falling back to an icon that
        // always exists.
        ResourceLocation id = skill.getRegistryName();
        ResourceLocation cached = id == null ? null : ICONS.get(id);
        if (cached != null) return cached;
        ResourceLocation resolved = id == null ? null : ICON_OVERRIDES.get(id);
        // An override whose texture is missing from the current resources is dropped, so the next
        // candidate is tried.
        if (resolved != null
                && Minecraft.getInstance().getResourceManager().getResource(resolved).isEmpty()) {
            resolved = null;
        }
        // The compat lookup runs only when trnightmare is loaded and no override survived.
        if (resolved == null && Mods.trnightmare()) {
            resolved = TrnClientCompat.effectiveIcon(skill);
        }
        if (resolved == null) {
            resolved = skill.getSkillIcon();
        }
        // Whichever candidate won must also exist as a resource, so the compat icon and the
        // skill's own icon are verified here as well.
        if (resolved == null
            || Minecraft.getInstance().getResourceManager().getResource(resolved).isEmpty()) {
            resolved = FALLBACK_ICON;
        }
        // A skill without a registry name is resolved again on every call.
        if (id != null) ICONS.put(id, resolved);
        return resolved;
    }

    /**
     * Only Tensura skills can be slotted, and the check is asked for mode 0 with the local player.
     */
    public static boolean canBeSlotted(@Nullable ManasSkillInstance instance) {
        LocalPlayer player = player();
        return player != null && instance != null
                && instance.getSkill() instanceof TensuraSkill tensura
                && tensura.canBeSlotted(instance, player, 0);
    }

    /**
     * Toggling needs both that the instance allows toggling and that the player may interact with
     * the skill right now.
     */
    public static boolean canToggle(@Nullable ManasSkillInstance instance) {
        LocalPlayer player = player();
        return player != null && instance != null && instance.canBeToggled(player)
                && instance.canInteractSkill(player);
    }

    /**
     * False without a player or player data, so callers treat that case as unlocked.
     */
    public static boolean isLocked(ResourceLocation skillId) {
        LocalPlayer player = player();
        ITensuraPlayer data = player == null ? null : TensuraStorages.getPlayerDataFrom(player);
        return data != null && data.getLockedSkills().contains(skillId);
    }

    /**
     * Lock capacity: the player's bonus locks, plus one per
     * {@code RESET_PER_SKILL_LOCK} resets when that rule is positive.
     */
    public static int lockCapacity() {
        LocalPlayer player = player();
        ITensuraPlayer data = player == null ? null : TensuraStorages.getPlayerDataFrom(player);
        if (data == null) return 0;
        // Integer division counts whole groups of resets: bonus 1, 7 resets and a rule of 3 give 1
        // + 7 / 3 = 3 locks; a rule of 0 or less gives just the bonus.
        int every = player.level().getGameRules()
                .getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
        return every > 0 ? data.getBonusSkillLock() + data.getResetCounter() / every
                : data.getBonusSkillLock();
    }

    public static int locksUsed() {
        LocalPlayer player = player();
        ITensuraPlayer data = player == null ? null : TensuraStorages.getPlayerDataFrom(player);
        // Counts every stored locked skill id, used against lockCapacity() when showing free
        // locks.
        return data == null ? 0 : data.getLockedSkills().size();
    }

    /**
     * Locking needs some locking rule switched on. An already locked skill can
     * always be unlocked; a new lock needs free capacity, non-negative mastery,
     * a non-temporary skill and a skill from the lockable pool.
     */
    public static boolean canToggleLock(@Nullable ManasSkillInstance instance) {
        LocalPlayer player = player();
        if (player == null || instance == null) return false;
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        if (data == null) return false;
        int every = player.level().getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
        // This test comes before the already-locked check, so with both bonus locks and the reset
        // rule off the method returns false even for a locked skill.
        if (data.getBonusSkillLock() <= 0 && every <= 0) return false;
        if (data.getLockedSkills().contains(instance.getSkillId())) return true;
        // The cheap checks come first; the lockable pool is built from the reincarnation skill
        // pool only when every earlier condition holds.
        return data.getLockedSkills().size() < lockCapacity()
                && instance.getMastery() >= 0 && !instance.isTemporarySkill()
                && RequestAbilityModeChangePacket.getLockableSkills(
                        ReincarnationMenu.getSkillPool(), player.level()).contains(instance.getSkill());
    }

    /** Binds the skill in mode 0. */
    public static boolean bind(int uiSlot, int preset, ResourceLocation skillId) {
        return bind(uiSlot, preset, skillId, 0);
    }

    /**
     * The mode is only checked to be non-negative, not against the skill's mode count, and the
     * skill must be owned and slottable before a packet is sent.
     */
    public static boolean bind(int uiSlot, int preset, ResourceLocation skillId, int mode) {
        int raw = SlotLayout.uiToIndex(uiSlot);
        LocalPlayer player = player();
        if (raw < 0 || !SlotLayout.isValidPreset(preset) || skillId == null
                || mode < 0 || player == null
                || !slotAvailable(player, preset, raw)) {
            return false;
        }
        Optional<ManasSkillInstance> skill =
                SkillAPI.getSkillsFrom(player).getSkill(skillId);
        if (skill.isEmpty() || !canBeSlotted(skill.get())) return false;
        // Local storage is left untouched here; the slot changes only through whatever the server
        // sends back.
        return send(RequestAbilityModeChangePacket.changeAbilityPacket(raw, preset, skillId, mode));
    }

    public static boolean clear(int uiSlot, int preset) {
        int raw = SlotLayout.uiToIndex(uiSlot);
        LocalPlayer player = player();
        if (raw < 0 || !SlotLayout.isValidPreset(preset) || player == null
                || !slotAvailable(player, preset, raw)) {
            return false;
        }
        // A null skill id in the change packet is what asks the server to empty the slot.
        return send(RequestAbilityModeChangePacket.changeAbilityPacket(raw, preset, null));
    }

    public static boolean cycleMode(int uiSlot, int preset, boolean forward) {
        int raw = SlotLayout.uiToIndex(uiSlot);
        LocalPlayer player = player();
        IAbility abilities = ability(player);
        if (raw < 0 || !SlotLayout.isValidPreset(preset) || abilities == null
                || !slotAvailable(player, preset, raw)) {
            return false;
        }
        // The get(raw) call cannot go out of range because slotAvailable has already bounded raw.
        AbilitySlot slot = abilities.getAbilitySlots(preset).get(raw);
        ManasSkill skill = slot.getSkill();
        if (skill == null) return false;
        Optional<ManasSkillInstance> instance =
                SkillAPI.getSkillsFrom(player).getSkill(skill);
        // Skills with one mode or none have nothing to cycle, and skills the player cannot
        // interact with are refused.
        if (instance.isEmpty() || !instance.get().canInteractSkill(player)
                || instance.get().getModes() <= 1) return false;
        boolean sent = send(RequestAbilityModeChangePacket.changeModePacket(raw, preset, forward));
        // For Tensura skills the slot is updated locally right after sending, so the bar shows the
        // new mode at once; a next mode of -1 leaves the stored slot unchanged.
        if (sent && skill instanceof TensuraSkill tensura) {
            int next = tensura.nextMode(player, instance.get(), slot.getMode(), forward);
            if (next != -1) {
                abilities.getAbilitySlots(preset).set(raw, new AbilitySlot(skill, next));
            }
        }
        return sent;
    }

    public static boolean setActivePreset(int preset) {
        LocalPlayer player = player();
        if (!SlotLayout.isValidPreset(preset) || player == null
                || ability(player) == null || activePreset(player) == preset) return false;
        // The packet receives preset + 1, so preset 0 is sent as 1; selecting the preset that is
        // already active sends nothing.
        return send(RequestAbilityModeChangePacket.changePresetPacket(preset + 1, false));
    }

    public static boolean renamePreset(int preset, String name) {
        if (!SlotLayout.isValidPreset(preset) || name == null || player() == null) return false;
        // Example: "  Fire Set  " becomes "Fire Set"; a 25-character name keeps its first 20
        // characters; a blank name is refused.
        String clean = name.strip();
        if (clean.isEmpty()) return false;
        if (clean.length() > PRESET_NAME_MAX) clean = clean.substring(0, PRESET_NAME_MAX);
        // Names equal to the current one after cleaning send no packet and report false.
        if (clean.equals(presetName(preset))) return false;
        return send(RequestAbilityModeChangePacket.renamePresetPacket(preset, clean));
    }

    /**
     * The skill must be owned and pass canToggle before the toggle packet goes out.
     */
    public static boolean toggle(ResourceLocation skillId) {
        LocalPlayer player = player();
        if (player == null || skillId == null) return false;
        Optional<ManasSkillInstance> skill =
                SkillAPI.getSkillsFrom(player).getSkill(skillId);
        if (skill.isEmpty() || !canToggle(skill.get())) return false;
        return send(RequestAbilityModeChangePacket.toggleAbilityPacket(skillId));
    }

    /**
     * The same lock packet serves both locking and unlocking, gated by canToggleLock.
     */
    public static boolean lock(ResourceLocation skillId) {
        LocalPlayer player = player();
        if (player == null || skillId == null) return false;
        Optional<ManasSkillInstance> skill =
                SkillAPI.getSkillsFrom(player).getSkill(skillId);
        if (skill.isEmpty() || !canToggleLock(skill.get())) return false;
        return send(RequestAbilityModeChangePacket.lockAbilityPacket(skillId));
    }

    @Nullable
    static IAbility ability(@Nullable Player player) {
        return player == null ? null : TensuraStorages.getAbilityFrom(player);
    }

    /**
     * Without a server connection nothing is sent and false is returned, which callers pass on as
     * a failed action.
     */
    private static boolean send(CustomPacketPayload payload) {
        if (Minecraft.getInstance().getConnection() == null) return false;
        NetworkManager.sendToServer(payload);
        return true;
    }

    /**
     * Drops all resolved icons so they are looked up again, e.g. after the
     * resources were reloaded.
     */
    public static void clearCaches() {
        // Only the icon cache is cleared, since it is the sole cache this class holds.
        ICONS.clear();
    }
}
