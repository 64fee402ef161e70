package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.TensuraStats;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.race.template.EvolutionRequirement: one
 * requirement towards an evolution. Progress runs from 0 to 1 and is read from the player's storages.
 */
public abstract class EvolutionRequirement {

    /** Progress, 0 to 1, of the holder of {@code race}. */
    public abstract float getProgress(ManasRaceInstance race, Player player);

    public abstract MutableComponent getRequirementComponent(ManasRaceInstance race, Player player);

    private static float fraction(double have, double need) {
        return need <= 0 ? 1f : (float) Math.max(0, Math.min(1, have / need));
    }

    /** Reach a base maximum EP. */
    public static class EPRequirement extends EvolutionRequirement {
        private final double requirement;

        public EPRequirement(double requirement) {
            this.requirement = requirement;
        }

        public double getRequirement() {
            return requirement;
        }

        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            return fraction(EnergyHelper.getBaseMaxEP(player), requirement);
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return Component.translatable("tensura.evolution_menu.ep_requirement", (long) requirement);
        }
    }

    /** Acquire, or master, an ability. */
    public static class AbilityRequirement extends EvolutionRequirement {
        @Nullable private final ManasSkill ability;
        private final boolean mastered;

        public AbilityRequirement(@Nullable ManasSkill ability, boolean mastered) {
            this.ability = ability;
            this.mastered = mastered;
        }

        @Nullable
        public ManasSkill getRequirementAbility() {
            return ability;
        }

        public boolean isMastered() {
            return mastered;
        }

        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            Optional<ManasSkillInstance> owned = ability == null ? Optional.empty()
                    : SkillAPI.getSkillsFrom(player).getSkill(ability);
            if (owned.isEmpty()) return 0f;
            ManasSkillInstance instance = owned.get();
            if (!mastered) return 1f;
            return instance.getMastery() < 0 ? 0f : fraction(instance.getMastery(), instance.getMaxMastery());
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            Component name = ability == null ? Component.literal("?") : ability.getName();
            return Component.translatable(mastered ? "tensura.evolution_menu.mastery_requirement"
                    : "tensura.evolution_menu.acquire_requirement", name);
        }
    }

    /** Be named. */
    public static class NamedRequirement extends EvolutionRequirement {
        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            return TensuraStorages.getExistenceFrom(player).getName() != null ? 1f : 0f;
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return Component.translatable("tensura.evolution_menu.name_requirement");
        }
    }

    /** Defeat a number of bosses. */
    public static class BossRequirement extends EvolutionRequirement {
        private final int requirement;

        public BossRequirement(int requirement) {
            this.requirement = requirement;
        }

        public int getRequirement() {
            return requirement;
        }

        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            return fraction(TensuraStats.getBossDefeated(player), requirement);
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return Component.translatable("tensura.evolution_menu.boss_requirement", requirement);
        }
    }

    /** A number of one item, used up or carried. */
    public abstract static class ItemRequirement extends EvolutionRequirement {
        private final Item item;
        private final int requirement;

        protected ItemRequirement(Item item, int requirement) {
            this.item = item;
            this.requirement = requirement;
        }

        public Item getRequirementItem() {
            return item;
        }

        public int getRequirement() {
            return requirement;
        }

        /** The requirement's line: {@code key} with the count and the item's name. */
        protected MutableComponent component(String key) {
            return Component.translatable(key, requirement, item.getDefaultInstance().getHoverName());
        }
    }

    /** Use up a number of an item. */
    public static class ItemConsumeRequirement extends ItemRequirement {
        public ItemConsumeRequirement(Item item, int requirement) {
            super(item, requirement);
        }

        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            // The use counts live in the client player's stat counter; the integrated server's
            // player is the same player (same UUID).
            LocalPlayer local = player instanceof LocalPlayer lp ? lp : Minecraft.getInstance().player;
            if (local == null || !local.getUUID().equals(player.getUUID())) return 0f;
            return fraction(local.getStats().getValue(Stats.ITEM_USED.get(getRequirementItem())), getRequirement());
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return component("tensura.evolution_menu.consume_requirement");
        }
    }

    /** Carry a number of an item. */
    public static class ItemCarryingRequirement extends ItemRequirement {
        public ItemCarryingRequirement(Item item, int requirement) {
            super(item, requirement);
        }

        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            return fraction(player.getInventory().countItem(getRequirementItem()), getRequirement());
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return component("tensura.evolution_menu.carry_requirement");
        }
    }

    /** Be an awakened True Demon Lord or True Hero. */
    public static class AwakenRequirement extends EvolutionRequirement {
        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            return existence.isTrueDemonLord() || existence.isTrueHero() ? 1f : 0f;
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return Component.translatable("tensura.evolution_menu.awaken_requirement");
        }
    }

    /** Be in the physical body, not in spirit form. */
    public static class PhysicalBodyRequirement extends EvolutionRequirement {
        @Override
        public float getProgress(ManasRaceInstance race, Player player) {
            return TensuraStorages.getExistenceFrom(player).isSpiritualForm() ? 0f : 1f;
        }

        @Override
        public MutableComponent getRequirementComponent(ManasRaceInstance race, Player player) {
            return Component.translatable("tensura.evolution_menu.physical_body_requirement");
        }
    }
}
