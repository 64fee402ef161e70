package io.github.manasmods.tensura.race.template;

import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.TensuraRace;

/** Stand-in for Tensura's io.github.manasmods.tensura.race.template.DefaultRace: a race whose stats come from its own config block. */
public class DefaultRace extends TensuraRace {
    private final RaceConfig.Default config = new RaceConfig.Default();

    public RaceConfig.Default getDefaultConfig() {
        return config;
    }
}
