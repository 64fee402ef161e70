/*
 * Gathers the awakening-path numbers and switches from Tensura's race config, its game rules, the
 * skill and item registries, and optional companion mods. Every public method wraps its read in a
 * try/catch and returns a fixed fallback, or null or -1 where a source is absent, so callers
 * always get an answer. Game-rule values come from the integrated server when one runs, otherwise
 * from the client level's copy. The Staff Officer check reaches Mysticism only through reflection,
 * caching the class after the first lookup and giving up for good after one failure.
 */
package com.chad.tensuragui.client.rebirth.data.compat;

import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.unique.VillainSkill;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.world.TensuraGameRules;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

/**
 * Facts for the awakening paths, read from Tensura and its companion mods. Every read falls back
 * to a default when the source is missing or cannot be read.
 */
public final class AwakeningRoutesCompat {
    /**
     * These ids only name skills and items; building them needs none of the named mods to be
     * loaded.
     */
    public static final ResourceLocation DEMONIC_POWER =
            ResourceLocation.fromNamespaceAndPath("trnightmare", "demonic_power");
    public static final ResourceLocation VILLAIN = ResourceLocation.fromNamespaceAndPath("tensura", "villain");
    public static final ResourceLocation REVERSER = ResourceLocation.fromNamespaceAndPath("tensura", "reverser");
    public static final ResourceLocation DAY_NIGHT_INVERSION =
            ResourceLocation.fromNamespaceAndPath("trnightmare", "day_night_inversion");
    public static final ResourceLocation MARIONETTE_HEART =
            ResourceLocation.fromNamespaceAndPath("tensura", "marionette_heart");
    public static final ResourceLocation DARKNESS_CORE =
            ResourceLocation.fromNamespaceAndPath("mysticism", "darkness_core");

    private static final String STAFF_OFFICER = "io.github.Memoires.mysticism.race.phantom.StaffOfficerRace";
    /**
     * Once set, enteringAlignment returns null without trying the class lookup again.
     */
    private static volatile boolean staffFailed;
    private static Class<?> staffOfficer;

    private AwakeningRoutesCompat() {}

    /** Whether the skill id is registered and not blacklisted. */
    public static boolean skillAvailable(ResourceLocation id) {
        try {
            // A null registry lookup means the id is unregistered. Any error from the registry or
            // the blacklist also counts as unavailable.
            return SkillAPI.getSkillRegistry().get(id) != null
                    && !SkillBlacklistCompat.isDisabled(id);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** Whether the item id is registered. */
    public static boolean itemAvailable(ResourceLocation id) {
        try {
            return BuiltInRegistries.ITEM.containsKey(id);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** The companion's demonic power EP gate, or absent when it could not be read. */
    @Nullable
    public static Double demonicPowerThreshold() {
        // Both checks run before DemonicPowerCompat is touched, since that class uses the
        // companion's config types directly and should only be reached when the companion is
        // present.
        if (!Mods.trnightmare() || !skillAvailable(DEMONIC_POWER)) return null;
        try {
            return DemonicPowerCompat.threshold();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Tensura's configured majin percentage, and the villain skill's own figure below. */
    public static int majinPercentage() {
        try {
            return TensuraRace.BASE_CONFIG.majinPercentage;
        } catch (RuntimeException | LinkageError e) {
            return 1;
        }
    }

    public static int villainMajinPercentage() {
        // -1 marks an unregistered or blacklisted villain skill, unlike the 100 returned when its
        // config cannot be read.
        if (!skillAvailable(VILLAIN)) return -1;
        try {
            return VillainSkill.CONFIG.majinPercentage;
        } catch (RuntimeException | LinkageError e) {
            return 100;
        }
    }

    /**
     * Hero settings from Tensura's base race config. The fallbacks are 3 here, 5 for common
     * spirits and 1 for spirits.
     */
    public static int heroSpiritLevel() {
        try {
            return TensuraRace.BASE_CONFIG.Hero.heroSpiritLevel;
        } catch (RuntimeException | LinkageError e) {
            return 3;
        }
    }

    public static int heroCommonSpirits() {
        try {
            return TensuraRace.BASE_CONFIG.Hero.heroCommonSpiritNumber;
        } catch (RuntimeException | LinkageError e) {
            return 5;
        }
    }

    public static int heroSpirits() {
        try {
            return TensuraRace.BASE_CONFIG.Hero.heroSpiritNumber;
        } catch (RuntimeException | LinkageError e) {
            return 1;
        }
    }

    public static double heroHealthFraction() {
        try {
            double configured = TensuraRace.BASE_CONFIG.Hero
                    .bossHPMultiplier;
            // A NaN or infinite configured value also falls back to 0.25.
            return Double.isFinite(configured) ? configured : 0.25;
        } catch (RuntimeException | LinkageError e) {
            return 0.25;
        }
    }

    // Demon lord game rule values, each with its default when the rule cannot be read.
    public static int demonLordSeed() {
        // The first argument picks the rule in rule's switch: 0 seed, 1 awaken, anything else
        // forced harvest.
        return rule(0, 200_000);
    }

    public static int demonLordSouls() {
        return rule(1, 10_000);
    }

    public static int forcedSouls() {
        // Never below the awakening soul count: a forced rule of 5,000 with an awakening rule of
        // 10,000 returns 10,000.
        return Math.max(rule(2, 20_000), demonLordSouls());
    }

    private static int rule(int which, int fallback) {
        try {
            GameRules.Key<GameRules.IntegerValue> key =
                    switch (which) {
                        case 0 -> TensuraGameRules.DEMON_LORD_SEED;
                        case 1 -> TensuraGameRules.DEMON_LORD_AWAKEN;
                        default -> TensuraGameRules
                                .FORCE_HARVEST_FESTIVAL;
                    };
            // The key is null when Tensura's game-rule field was never set.
            if (key == null) return fallback;
            Minecraft mc = Minecraft.getInstance();
            MinecraftServer server = mc.getSingleplayerServer();
            // The integrated server holds the authoritative rules in singleplayer. Otherwise the
            // client level's copy is used, and with no level loaded the fallback is returned.
            GameRules rules = server != null
                    ? server.getGameRules()
                    : mc.level != null ? mc.level.getGameRules() : null;
            return rules == null ? fallback : rules.getInt(key);
        } catch (RuntimeException | LinkageError e) {
            return fallback;
        }
    }

    /**
     * "CHAOS" when the race is Mysticism's Staff Officer, otherwise absent.
     */
    @Nullable
    public static String enteringAlignment(@Nullable ManasRace race) {
        if (race == null || staffFailed || !Mods.mysticism()) return null;
        try {
            // The class is looked up once and kept. A lookup failure sets staffFailed.
            if (staffOfficer == null) staffOfficer = Class.forName(STAFF_OFFICER);
            return staffOfficer.isInstance(race) ? "CHAOS" : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            staffFailed = true;
            return null;
        }
    }
}
