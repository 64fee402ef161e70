package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.entity.PlayerConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.menu.ReincarnationMenu: the race choice of a
 * reincarnation. Its pool is the registered starting races; with a custom aura or magicule cap above
 * zero only those whose lowest starting aura and magicule fit under the caps. Button {@code i} in
 * {@code 0..pool size} selects a race (the pool size is the random pick); button -1 confirms a first
 * life and -2 a race change, which sets the race on the player's storage.
 */
public class ReincarnationMenu extends AbstractContainerMenu {
    public static final RaceConfig CONFIG = ConfigRegistry.getConfig(RaceConfig.class);
    public static final PlayerConfig PLAYER_CONFIG = ConfigRegistry.getConfig(PlayerConfig.class);

    private final Player player;
    private final boolean changeRaceOnly;
    private final int resetCounter;
    private final float customMaxAP;
    private final float customMaxMP;
    private final List<ManasRace> racePool;
    private int selected = -1;

    public ReincarnationMenu(int containerId, Inventory inventory, Player player, boolean changeRaceOnly,
                             int resetCounter, float customMaxAP, float customMaxMP) {
        super(null, containerId);
        this.player = player;
        this.changeRaceOnly = changeRaceOnly;
        this.resetCounter = resetCounter;
        this.customMaxAP = customMaxAP;
        this.customMaxMP = customMaxMP;
        this.racePool = buildPool();
    }

    private List<ManasRace> buildPool() {
        List<ManasRace> pool = new ArrayList<>();
        boolean capped = customMaxAP > 0f || customMaxMP > 0f;
        for (ManasRace race : RaceAPI.getRaceRegistry()) {
            if (!(race instanceof TensuraRace tensura) || !tensura.isStartingRace()) continue;
            if (capped && (tensura.getBaseAuraRange().getFirst() > customMaxAP
                    || tensura.getBaseMagiculeRange().getFirst() > customMaxMP)) continue;
            pool.add(race);
        }
        return pool;
    }

    /** The races offered, in registration order. */
    public List<ManasRace> getRacePool() {
        return racePool;
    }

    /** The races the random pick chooses from. */
    public List<ManasRace> getRandomRacePool() {
        return racePool;
    }

    /** The unique skills a reincarnation can roll: every registered unique {@link Skill}. */
    public static List<ManasSkill> getSkillPool() {
        List<ManasSkill> pool = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill s && s.getType() == Skill.SkillType.UNIQUE) pool.add(skill);
        }
        return pool;
    }

    public boolean isChangeRaceOnly() {
        return changeRaceOnly;
    }

    public int getResetCounter() {
        return resetCounter;
    }

    public float getCustomMaxAP() {
        return customMaxAP;
    }

    public float getCustomMaxMP() {
        return customMaxMP;
    }

    /** The selected pool index, the pool size for the random pick, or -1. */
    public int getSelectedIndex() {
        return selected;
    }

    @Nullable
    public ManasRace getSelectedRace() {
        return selected >= 0 && selected < racePool.size() ? racePool.get(selected) : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= 0 && id <= racePool.size()) {
            selected = id;
            return true;
        }
        if (id == -1 || id == -2) {
            if (selected < 0 || selected > racePool.size() || racePool.isEmpty()) return false;
            ManasRace race = selected == racePool.size()
                    ? getRandomRacePool().get(new Random().nextInt(getRandomRacePool().size()))
                    : racePool.get(selected);
            reincarnate(player, race, id == -2 || changeRaceOnly);
            return true;
        }
        return false;
    }

    /**
     * Gives the player the race and its intrinsic skills. A first life sets the energies to the
     * race's lowest starting aura and magicule and takes its alignment; a race change keeps them,
     * except that custom caps above zero become the new aura and magicule.
     */
    private void reincarnate(Player player, ManasRace race, boolean raceChangeOnly) {
        RaceAPI.getRaceFrom(player).setRace(race);
        TensuraPlayerData data = TensuraStorages.getData(player);
        data.setTrackedEvolution(null);
        boolean capped = customMaxAP > 0f || customMaxMP > 0f;
        if (race instanceof TensuraRace tensura && (!raceChangeOnly || capped)) {
            double aura = capped ? customMaxAP : tensura.getBaseAuraRange().getFirst();
            double magicule = capped ? customMaxMP : tensura.getBaseMagiculeRange().getFirst();
            data.setAura(aura, aura);
            data.setMagicule(magicule, magicule);
            if (!raceChangeOnly) data.setAlignment(tensura.getAlignment());
        }
        Skills skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkill skill : race.getIntrinsicSkills(race.createDefaultInstance(), player)) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.getUUID().equals(this.player.getUUID());
    }
}
