/*
 * The existence, player, ability, spirit and effect storages share this one object, which is held
 * only in memory with no saving or syncing code, while the mod saves its player storages and syncs
 * them to the client.
 */
package io.github.manasmods.tensura.storage;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.storage.ability.AbilityPreset;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.IEffectData;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The stand-in's Tensura data of one player (one object per UUID, see {@link TensuraStorages}): the
 * existence, player, ability, spirit and effect storages in one. The setters are stand-in internal,
 * for the launcher, tests and the request packets.
 */
public class TensuraPlayerData implements IExistence, ITensuraPlayer, IAbility, ISpiritWielder, IEffectData {
    public static final int DEFAULT_PRESETS = 9;
    public static final int DEFAULT_SLOTS = 11;

    // existence
    @Nullable private String name;
    @Nullable private Alignment alignment = Alignment.MORTAL;
    private double magicule;
    private double maxMagicule;
    private double baseMaxMagicule;
    private double aura;
    private double maxAura;
    private double baseMaxAura;
    private double spiritualHealth;
    private int soulPoints;
    private boolean harvestGift;
    private boolean demonLordSeed;
    private boolean heroEgg;
    private boolean trueDemonLord;
    private boolean trueHero;
    private boolean spiritualForm;
    // player
    private final List<ResourceLocation> lockedSkills = new ArrayList<>();
    private int bonusSkillLock;
    private int resetCounter;
    @Nullable private ManasRace trackedEvolution;
    private int bossesDefeated;
    // abilities
    private final List<AbilityPreset> presets = new ArrayList<>();
    private int activePreset;
    // spirits, effects
    private final Map<Element, Integer> spiritLevels = new EnumMap<>(Element.class);
    private double severance;

    public TensuraPlayerData() {
        setPresetLayout(DEFAULT_PRESETS, DEFAULT_SLOTS);
    }

    // ---- IExistence ----

    @Override @Nullable public String getName() { return name; }
    @Override @Nullable public Alignment getAlignment() { return alignment; }
    @Override public double getEP() { return magicule + aura; }
    @Override public double getMagicule() { return magicule; }
    @Override public double getAura() { return aura; }
    @Override public double getSpiritualHealth() { return spiritualHealth; }
    @Override public int getSoulPoints() { return soulPoints; }
    @Override public boolean hasHarvestGift() { return harvestGift; }
    @Override public boolean isDemonLordSeed() { return demonLordSeed; }
    @Override public boolean isHeroEgg() { return heroEgg; }
    @Override public boolean isTrueDemonLord() { return trueDemonLord; }
    @Override public boolean isTrueHero() { return trueHero; }
    @Override public boolean isSpiritualForm() { return spiritualForm; }

    public double getMaxMagicule() { return maxMagicule; }
    public double getBaseMaxMagicule() { return baseMaxMagicule; }
    public double getMaxAura() { return maxAura; }
    public double getBaseMaxAura() { return baseMaxAura; }

    public void setName(@Nullable String name) { this.name = name; }
    public void setAlignment(@Nullable Alignment alignment) { this.alignment = alignment; }

    /** Sets the current magicule and its maximum, the base maximum included. */
    public void setMagicule(double current, double max) {
        this.magicule = current;
        this.maxMagicule = max;
        this.baseMaxMagicule = max;
    }

    /** Sets the current aura and its maximum, the base maximum included. */
    public void setAura(double current, double max) {
        this.aura = current;
        this.maxAura = max;
        this.baseMaxAura = max;
    }

    /** Sets the base maxima alone, below the maxima when something raises those. */
    public void setBaseMax(double baseMaxMagicule, double baseMaxAura) {
        this.baseMaxMagicule = baseMaxMagicule;
        this.baseMaxAura = baseMaxAura;
    }

    public void setSpiritualHealth(double spiritualHealth) { this.spiritualHealth = spiritualHealth; }
    public void setSoulPoints(int soulPoints) { this.soulPoints = soulPoints; }
    public void setHarvestGift(boolean harvestGift) { this.harvestGift = harvestGift; }
    public void setDemonLordSeed(boolean demonLordSeed) { this.demonLordSeed = demonLordSeed; }
    public void setHeroEgg(boolean heroEgg) { this.heroEgg = heroEgg; }
    public void setTrueDemonLord(boolean trueDemonLord) { this.trueDemonLord = trueDemonLord; }
    public void setTrueHero(boolean trueHero) { this.trueHero = trueHero; }
    public void setSpiritualForm(boolean spiritualForm) { this.spiritualForm = spiritualForm; }

    // ---- ITensuraPlayer ----

    @Override public List<ResourceLocation> getLockedSkills() { return lockedSkills; }
    @Override public int getBonusSkillLock() { return bonusSkillLock; }
    @Override public int getResetCounter() { return resetCounter; }
    @Override @Nullable public ManasRace getTrackedEvolution() { return trackedEvolution; }
    @Override public void setTrackedEvolution(@Nullable ManasRace race) { this.trackedEvolution = race; }

    public void setBonusSkillLock(int bonusSkillLock) { this.bonusSkillLock = bonusSkillLock; }
    public void setResetCounter(int resetCounter) { this.resetCounter = resetCounter; }

    /** Bosses the player has defeated. */
    public int getBossesDefeated() { return bossesDefeated; }
    public void setBossesDefeated(int bossesDefeated) { this.bossesDefeated = bossesDefeated; }

    // ---- IAbility ----

    @Override public List<AbilityPreset> getPresets() { return presets; }
    @Override public int getActivePreset() { return activePreset; }

    @Override
    public void setActivePreset(int preset) {
        if (preset >= 0 && preset < presets.size()) activePreset = preset;
    }

    @Override
    public String getPresetName(int preset) {
        return preset >= 0 && preset < presets.size() ? presets.get(preset).getName() : "";
    }

    @Override
    public void setPresetName(int preset, String name) {
        if (preset >= 0 && preset < presets.size()) presets.get(preset).setName(name);
    }

    @Override
    public List<AbilitySlot> getAbilitySlots(int preset) {
        return preset >= 0 && preset < presets.size() ? presets.get(preset).getAbilities() : new ArrayList<>();
    }

    /** Replaces the presets with {@code count} empty ones of {@code slots} slots, named "Preset N". */
    public void setPresetLayout(int count, int slots) {
        presets.clear();
        for (int i = 0; i < count; i++) presets.add(new AbilityPreset("Preset " + (i + 1), slots));
        activePreset = 0;
    }

    // ---- ISpiritWielder, IEffectData ----

    @Override
    public int getSpiritLevelId(Element element) {
        return spiritLevels.getOrDefault(element, 0);
    }

    public void setSpiritLevel(Element element, int level) {
        spiritLevels.put(element, level);
    }

    @Override public double getSeveranceAmount() { return severance; }
    public void setSeveranceAmount(double severance) { this.severance = severance; }
}
