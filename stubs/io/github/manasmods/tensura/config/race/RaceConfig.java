package io.github.manasmods.tensura.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.config.race.RaceConfig: the race options (majin
 * share, hero awakening, reincarnation skill count) and, as {@link Default}, the stat block one race
 * carries.
 */
public class RaceConfig extends ManasConfig {
    /** Percentage of Majin alignment a race change brings. */
    public int majinPercentage = 1;
    public Hero Hero = new Hero();
    public Skills Skills = new Skills();

    /** Hero awakening options. */
    public static class Hero {
        public int heroSpiritLevel = 3;
        public int heroCommonSpiritNumber = 5;
        public int heroSpiritNumber = 1;
        public double bossHPMultiplier = 0.25;
    }

    /** Reincarnation skill options. */
    public static class Skills {
        /** Unique skills rolled at reincarnation. */
        public int skillNumber = 1;
    }

    /** The stat changes of one race, added to the vanilla bases. */
    public static class Default {
        public double size;
        public double maxHealth;
        public double maxSpiritualHealth;
        public double attack;
        public double attackSpeed;
        public double knockbackResistance;
        public double movementSpeed;
        public double swimSpeed;
        public double jumpStrength;
        public double fallDamage;
        public double safeFalling;
        public double flightBoost;
        public double armor;

        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }
}
