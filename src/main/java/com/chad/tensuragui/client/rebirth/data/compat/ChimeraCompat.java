package com.chad.tensuragui.client.rebirth.data.compat;

import com.github.hvnbael.trnightmare.config.races.noncanonraces.ChimeraConfig;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Reads the Chimera intrinsic skill rolls from the companion mod's config.
 */
public final class ChimeraCompat {
    /** The roll as the companion declares it. */
    public record Roll(List<String> pool, int count) {}

    private ChimeraCompat() {}

    /**
     * The roll declared for one of the companion's race ids (config section name), or absent when
     * the mod is not installed, the section does not exist, or the config refuses to read.
     */
    @Nullable
    public static Roll section(String raceId) {
        try {
            ChimeraConfig cfg = ConfigRegistry.getConfig(ChimeraConfig.class);
            if (cfg == null || raceId == null) return null;
            // The section names match the companion's config fields; any other id yields null.
            return switch (raceId) {
                case "LesserChimera" -> cfg.LesserChimera == null ? null
                        : roll(cfg.LesserChimera.intrinsicPool, cfg.LesserChimera.intrinsicCount);
                case "GreaterChimera" -> cfg.GreaterChimera == null ? null
                        : roll(cfg.GreaterChimera.intrinsicPool, cfg.GreaterChimera.intrinsicCount);
                case "GoldenChimera" -> cfg.GoldenChimera == null ? null
                        : roll(cfg.GoldenChimera.intrinsicPool, cfg.GoldenChimera.intrinsicCount);
                case "ChimeraLord" -> cfg.ChimeraLord == null ? null
                        : roll(cfg.ChimeraLord.intrinsicPool, cfg.ChimeraLord.intrinsicCount);
                case "DivineChimera" -> cfg.DivineChimera == null ? null
                        : roll(cfg.DivineChimera.intrinsicPool, cfg.DivineChimera.intrinsicCount);
                default -> null;
            };
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    @Nullable
    private static Roll roll(List<String> pool, int count) {
        if (pool == null) return null;
        // Copies the pool, so the Roll does not change when the config list does.
        return new Roll(List.copyOf(pool), count);
    }
}
