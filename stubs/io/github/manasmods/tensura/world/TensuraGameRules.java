package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

/** Stand-in for Tensura's io.github.manasmods.tensura.world.TensuraGameRules: the Tensura game rules and their defaults. */
public final class TensuraGameRules {
    /** Souls for a Demon Lord Seed. */
    public static final GameRules.Key<GameRules.IntegerValue> DEMON_LORD_SEED =
            GameRules.register("demonLordSeed", GameRules.Category.PLAYER, GameRules.IntegerValue.create(200_000));
    /** Souls for the Demon Lord awakening. */
    public static final GameRules.Key<GameRules.IntegerValue> DEMON_LORD_AWAKEN =
            GameRules.register("demonLordAwaken", GameRules.Category.PLAYER, GameRules.IntegerValue.create(10_000));
    /** Souls that force the Harvest Festival. */
    public static final GameRules.Key<GameRules.IntegerValue> FORCE_HARVEST_FESTIVAL =
            GameRules.register("forceHarvestFestival", GameRules.Category.PLAYER, GameRules.IntegerValue.create(20_000));
    /** Percentage applied to the magicule price of acquiring a skill. */
    public static final GameRules.Key<GameRules.IntegerValue> MP_SKILL_COST =
            GameRules.register("mpSkillCost", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
    /** Resets per extra skill lock; 0 gives no locks from resets. */
    public static final GameRules.Key<GameRules.IntegerValue> RESET_PER_SKILL_LOCK =
            GameRules.register("resetPerSkillLock", GameRules.Category.PLAYER, GameRules.IntegerValue.create(0));
    /** Turns nullification skills off. */
    public static final GameRules.Key<GameRules.BooleanValue> DISABLE_NULLIFICATION =
            GameRules.register("disableNullification", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));

    private TensuraGameRules() {}
}
