/*
 * Maps each skill id to the lowest Dwarf Magic Trainer trade level whose magic tome trade draws
 * from a skill tag containing that skill. The map is built lazily on the first inspect and cached
 * until reset clears it. inspect uses the map to decide whether a skill is a tome spell, then
 * checks the main inventory for a tome bound to that skill and whether the skill is already
 * learned.
 */
package com.chad.tensuragui.skillchronicle;

import com.chad.tensuragui.TensuraInterface;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.merchant.profession.DwarfProfession;
import io.github.manasmods.tensura.entity.merchant.trade.OneForMagicTomeTrade;
import io.github.manasmods.tensura.item.misc.MagicTomeItem;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;

/** Rules for Dwarf Magic Trainer merchant tomes found in the native trade pools. */
final class TomeRoutes {
    /**
     * null means not yet scanned; after a scan it holds an immutable map, which may be empty or
     * partial if the scan failed.
     */
    private static Map<ResourceLocation, Integer> traderLevels;
    private TomeRoutes() {}

    /**
     * Forces the next inspect call to rescan the trade pools.
     */
    static void reset() { traderLevels = null; }

    private static void scan(ServerPlayer player) {
        if (traderLevels != null) return;
        HashMap<ResourceLocation, Integer> result = new HashMap<>();
        try {
            // The trade's skill tag is kept in a non-public field, so it is read reflectively.
            Field group = OneForMagicTomeTrade.class.getDeclaredField("magicGroup");
            group.setAccessible(true);
            for (var pool : DwarfProfession.getMagicTrainerTrades(1.0).int2ObjectEntrySet()) {
                for (VillagerTrades.ItemListing listing : pool.getValue()) {
                    if (!(listing instanceof OneForMagicTomeTrade)) continue;
                    TagKey<?> key = (TagKey<?>) group.get(listing);
                    Optional<? extends HolderSet.Named<?>> skills = player.registryAccess()
                            .registryOrThrow(SkillAPI.getSkillRegistry().key()).getTag((TagKey) key);
                    if (skills.isEmpty()) continue;
                    for (Holder<?> holder : skills.get()) {
                        // Math::min keeps the lowest trader level when a skill appears in several
                        // pools, e.g. levels 3 and 2 store 2.
                        result.merge(((ManasSkill) holder.value()).getRegistryName(), pool.getIntKey(), Math::min);
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            TensuraInterface.LOG.debug("Could not inspect magic trainer pools", e);
        }
        // Whatever was collected before a failure is still cached, so later calls do not retry
        // until reset.
        traderLevels = Map.copyOf(result);
    }

    static UnlockRules.Check inspect(ServerPlayer player, ManasSkill skill) {
        scan(player);
        // A null level means the skill is in no trainer pool, so this route does not apply.
        Integer level = traderLevels.get(skill.getRegistryName());
        if (level == null) return null;
        boolean hasTome = false;
        // Only the main inventory list is searched, so a tome in armor or offhand slots is not
        // found.
        for (ItemStack stack : player.getInventory().items) {
            // Tomes are matched by identity with the given skill instance.
            if (stack.getItem() instanceof MagicTomeItem tome && tome.getSkill(stack) == skill) {
                hasTome = true;
                break;
            }
        }
        List<UnlockRules.Check> children = List.of(
            new UnlockRules.Check("Obtain this spell's bound Magic Tome from a level "
                + level + " or higher Dwarf Magic Trainer. Merchant stock is randomized.", hasTome ? 1 : 0),
            new UnlockRules.Check("Read the matching tome for at least 10 ticks and release use to enter the learning phase",
                SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent() ? 1 : 0));
        return new UnlockRules.Check("Dwarf Magic Trainer tome",
                children.stream().allMatch(c -> c.state() == 1) ? 1 : 0, children, false);
    }
}
