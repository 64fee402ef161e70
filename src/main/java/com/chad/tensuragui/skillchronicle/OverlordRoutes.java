/*
 * For skill ids in the tensuramoreoverlord namespace, builds prerequisite checks by reading config
 * objects and handler methods through reflection under PREFIX. Five Soul Magic paths get a parent
 * that passes when either of two all-must-pass groups passes: the final undead evolution route or
 * the Dark Lord Spirit route. Four Wild Magic paths get one check, driven by the dragonLordsOnly
 * option and the player's dragon status. Any other id, or any reflective or linkage failure,
 * returns null.
 */
package com.chad.tensuragui.skillchronicle;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Prerequisite checks for the Overlord add-on's Soul Magic and Wild Magic. */
final class OverlordRoutes {
    private static final String PREFIX = "com.github.wal_bos.moreoverlord.";
    private OverlordRoutes() {}

    static UnlockRules.Check inspect(ServerPlayer player, ResourceLocation id) {
        if (!id.getNamespace().equals("tensuramoreoverlord")) return null;
        try {
            // Both Soul Magic groups are always built and evaluated, so every handler method is
            // invoked even when one route already passes.
            if (Set.of("grasp_heart", "cry_of_the_banshee", "black_hole", "fallen_down", "reality_slash").contains(id.getPath())) {
                Object cfg = Class.forName(PREFIX + "config.OverlordSoulMagicConfig").getMethod("get").invoke(null);
                Object soul = cfg.getClass().getField("Unlock").get(cfg);
                Class<?> soulHandler = Class.forName(PREFIX + "handler.SoulMagicUnlockHandler");
                // getDeclaredMethod plus setAccessible lets these handler methods be called even
                // if they are not public.
                Method finalUndead = soulHandler.getDeclaredMethod("isFinalOverlordUndead", ServerPlayer.class);
                finalUndead.setAccessible(true);
                Method darkSpirit = soulHandler.getDeclaredMethod("hasDarkLordSpirit", Player.class, int.class);
                darkSpirit.setAccessible(true);
                // The tier read from config is both passed to the handler check and shown in its
                // text, so the two always agree.
                int tier = ((Number) value(soul, "darkSpiritTierRequired")).intValue();
                List<UnlockRules.Check> undeadChecks = List.of(
                        new UnlockRules.Check("The server enables Soul Magic from final Overlord undead evolutions",
                                Boolean.TRUE.equals(value(soul, "learnFromFinalOverlordUndeadEvolutions")) ? 1 : 0),
                        new UnlockRules.Check("Be a Doom Warrior, Doom Knight, Death Cavalier, Overlord, Ghoul King or Wight Lord",
                                Boolean.TRUE.equals(finalUndead.invoke(null, player)) ? 1 : 0));
                List<UnlockRules.Check> spiritChecks = List.of(
                        new UnlockRules.Check("The server enables the native Dark Lord Spirit acquisition route",
                                Boolean.TRUE.equals(value(soul, "learnFromDarkLordSpirit")) ? 1 : 0),
                        new UnlockRules.Check("Meet the source mod's Dark Lord Spirit API check at tier " + tier,
                                Boolean.TRUE.equals(darkSpirit.invoke(null, player, tier)) ? 1 : 0));
                UnlockRules.Check undeadPath = all("Final undead evolution", undeadChecks);
                UnlockRules.Check spiritPath = all("Dark Lord Spirit route", spiritChecks);
                // Parent state is 1 when either child group is 1; both groups are kept as children
                // so each route's progress can be shown.
                return new UnlockRules.Check("Soul Magic awakens through either native route",
                        undeadPath.state() == 1 || spiritPath.state() == 1 ? 1 : 0,
                        List.of(undeadPath, spiritPath), true);
            }
            if (Set.of("world_isolating_barrier", "old_world_cooldowns", "soulbreaker", "dragon_emperor_displacement").contains(id.getPath())) {
                Object cfg = Class.forName(PREFIX + "config.OverlordWildMagicConfig").getMethod("get").invoke(null);
                Object wild = cfg.getClass().getField("Unlock").get(cfg);
                boolean dragonLordsOnly = Boolean.TRUE.equals(value(wild, "dragonLordsOnly"));
                boolean dragon = Boolean.TRUE.equals(Class.forName(PREFIX + "handler.OverlordDragonHandler")
                        .getMethod("isDragonLord", LivingEntity.class).invoke(null, player));
                // State is 0 only when the config limits Wild Magic to Dragon Lords and the player
                // is not one; otherwise the check passes.
                return new UnlockRules.Check(dragonLordsOnly
                        ? "Evolve into a Dragon Lord. Its native race handler automatically grants Wild Magic."
                        : "The server allows Wild Magic for all characters; its native handler grants it automatically.",
                        dragonLordsOnly && !dragon ? 0 : 1);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {}
        // Reached for any path outside both sets and after a swallowed reflective failure.
        return null;
    }

    /**
     * Each config option is a public field holding an object whose get() method returns the actual
     * setting.
     */
    private static Object value(Object holder, String name) throws ReflectiveOperationException {
        Object option = holder.getClass().getField(name).get(holder);
        return option.getClass().getMethod("get").invoke(option);
    }
    /**
     * Parent state is 1 only when every child is 1; unlike group in NightmareRoutes, the given
     * list is stored without copying.
     */
    private static UnlockRules.Check all(String name, List<UnlockRules.Check> children) {
        return new UnlockRules.Check(name, children.stream().allMatch(c -> c.state() == 1) ? 1 : 0, children, false);
    }
}
