package io.github.manasmods.tensura.config.entity;

import io.github.manasmods.manascore.config.api.ManasConfig;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tensura's io.github.manasmods.tensura.config.entity.PlayerConfig: the player options the mod reads. */
public class PlayerConfig extends ManasConfig {
    public ResetScroll ResetScroll = new ResetScroll();

    /** What a player must have done before a character reset scroll counts the reset. */
    public static class ResetScroll {
        /** The race must be fully evolved. */
        public boolean raceCounter;
        /** The player must be awakened. */
        public boolean awakenCounter;
        /** Entity type ids of bosses that must have been killed. */
        public List<String> bossesCounter = new ArrayList<>();
    }
}
