package io.github.manasmods.tensura.network.c2s;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket: the
 * client's request to bind or clear an ability slot, change a slot's mode, the active preset or a
 * preset's name, toggle a skill or lock it. The server side does it on the player's storage.
 */
public record RequestAbilityModeChangePacket(Action action, int slot, int preset, @Nullable ResourceLocation skill,
                                             int mode, boolean flag, String name) implements CustomPacketPayload {
    public static final Type<RequestAbilityModeChangePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura", "request_ability_mode_change"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAbilityModeChangePacket> CODEC =
            StreamCodec.ofMember((p, buf) -> buf.writeUtf(p.encode()), buf -> decode(buf.readUtf()));

    static {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TYPE, CODEC,
                (payload, context) -> context.queue(() -> payload.handle(context.getPlayer())));
    }

    public enum Action {
        CHANGE_ABILITY,
        CHANGE_MODE,
        CHANGE_PRESET,
        RENAME_PRESET,
        TOGGLE,
        LOCK
    }

    @Override
    public Type<RequestAbilityModeChangePacket> type() {
        return TYPE;
    }

    /** Binds {@code skill} in {@code mode} to {@code slot} of {@code preset}. */
    public static RequestAbilityModeChangePacket changeAbilityPacket(int slot, int preset, @Nullable ResourceLocation skill, int mode) {
        return new RequestAbilityModeChangePacket(Action.CHANGE_ABILITY, slot, preset, skill, mode, false, "");
    }

    /** Binds {@code skill} in mode 0, or clears the slot when {@code skill} is null. */
    public static RequestAbilityModeChangePacket changeAbilityPacket(int slot, int preset, @Nullable ResourceLocation skill) {
        return changeAbilityPacket(slot, preset, skill, 0);
    }

    /** Moves the slot's skill to its next (or previous) mode. */
    public static RequestAbilityModeChangePacket changeModePacket(int slot, int preset, boolean forward) {
        return new RequestAbilityModeChangePacket(Action.CHANGE_MODE, slot, preset, null, 0, forward, "");
    }

    /** Activates the preset numbered from 1; with {@code relative}, moves the active preset by {@code preset}. */
    public static RequestAbilityModeChangePacket changePresetPacket(int preset, boolean relative) {
        return new RequestAbilityModeChangePacket(Action.CHANGE_PRESET, 0, preset, null, 0, relative, "");
    }

    public static RequestAbilityModeChangePacket renamePresetPacket(int preset, String name) {
        return new RequestAbilityModeChangePacket(Action.RENAME_PRESET, 0, preset, null, 0, false, name);
    }

    public static RequestAbilityModeChangePacket toggleAbilityPacket(ResourceLocation skill) {
        return new RequestAbilityModeChangePacket(Action.TOGGLE, 0, 0, skill, 0, false, "");
    }

    public static RequestAbilityModeChangePacket lockAbilityPacket(ResourceLocation skill) {
        return new RequestAbilityModeChangePacket(Action.LOCK, 0, 0, skill, 0, false, "");
    }

    /** The skills of {@code pool} a player may lock. */
    public static List<ManasSkill> getLockableSkills(Collection<? extends ManasSkill> pool, Level level) {
        List<ManasSkill> out = new ArrayList<>();
        for (ManasSkill skill : pool) {
            if (skill != null && skill.getRegistryName() != null && !out.contains(skill)) out.add(skill);
        }
        return out;
    }

    /** Lock capacity: the bonus locks plus one per {@code RESET_PER_SKILL_LOCK} resets when that rule is positive. */
    public static int getLockCapacity(Player player) {
        TensuraPlayerData data = TensuraStorages.getData(player);
        int every = player.level().getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
        return data.getBonusSkillLock() + (every > 0 ? data.getResetCounter() / every : 0);
    }

    /** The server side: applies the request to the player's storage. */
    public void handle(@Nullable Player player) {
        if (player == null) return;
        TensuraPlayerData data = TensuraStorages.getData(player);
        switch (action) {
            case CHANGE_ABILITY -> {
                List<AbilitySlot> slots = data.getAbilitySlots(preset);
                if (slot < 0 || slot >= slots.size()) return;
                if (skill == null) {
                    slots.set(slot, AbilitySlot.EMPTY);
                    return;
                }
                Optional<ManasSkillInstance> owned = SkillAPI.getSkillsFrom(player).getSkill(skill);
                if (owned.isEmpty() || mode < 0) return;
                ManasSkillInstance instance = owned.get();
                if (instance.getSkill() instanceof TensuraSkill tensura && !tensura.canBeSlotted(instance, player, mode)) return;
                slots.set(slot, new AbilitySlot(instance.getSkill(), Math.min(mode, Math.max(0, instance.getModes() - 1))));
            }
            case CHANGE_MODE -> {
                List<AbilitySlot> slots = data.getAbilitySlots(preset);
                if (slot < 0 || slot >= slots.size() || slots.get(slot).getSkill() == null) return;
                AbilitySlot bound = slots.get(slot);
                Optional<ManasSkillInstance> owned = SkillAPI.getSkillsFrom(player).getSkill(bound.getSkill());
                if (owned.isEmpty() || !owned.get().canInteractSkill(player)) return;
                int modes = owned.get().getModes();
                int next = bound.getSkill() instanceof TensuraSkill tensura
                        ? tensura.nextMode(player, owned.get(), bound.getMode(), flag)
                        : modes > 1 ? Math.floorMod(bound.getMode() + (flag ? 1 : -1), modes) : -1;
                if (next >= 0) slots.set(slot, new AbilitySlot(bound.getSkill(), next));
            }
            case CHANGE_PRESET -> data.setActivePreset(flag ? Math.floorMod(data.getActivePreset() + preset,
                    Math.max(1, data.getPresets().size())) : preset - 1);
            case RENAME_PRESET -> data.setPresetName(preset, name);
            case TOGGLE -> SkillAPI.getSkillsFrom(player).getSkill(skill).ifPresent(instance -> {
                if (instance.canBeToggled(player) && instance.canInteractSkill(player)) instance.setToggled(!instance.isToggled());
            });
            case LOCK -> {
                if (skill == null) return;
                List<ResourceLocation> locked = data.getLockedSkills();
                if (locked.remove(skill)) return;
                Optional<ManasSkillInstance> owned = SkillAPI.getSkillsFrom(player).getSkill(skill);
                if (owned.isEmpty() || owned.get().getMastery() < 0 || owned.get().isTemporarySkill()) return;
                if (locked.size() >= getLockCapacity(player)) return;
                if (!getLockableSkills(ReincarnationMenu.getSkillPool(), player.level()).contains(owned.get().getSkill())) return;
                locked.add(skill);
            }
        }
    }

    private String encode() {
        return String.join("\u0000", action.name(), Integer.toString(slot), Integer.toString(preset),
                skill == null ? "" : skill.toString(), Integer.toString(mode), Boolean.toString(flag), name);
    }

    private static RequestAbilityModeChangePacket decode(String text) {
        String[] p = text.split("\u0000", -1);
        return new RequestAbilityModeChangePacket(Action.valueOf(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                p[3].isEmpty() ? null : ResourceLocation.parse(p[3]), Integer.parseInt(p[4]), Boolean.parseBoolean(p[5]), p[6]);
    }
}
