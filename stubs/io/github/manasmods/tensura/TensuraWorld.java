package io.github.manasmods.tensura;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in internal entry points for the launcher and tests: what a world file puts into the stand-in
 * Tensura and ManasCore (races, skills and their modes, a player's race, skills and energies) and the client wiring
 * Tensura does for itself (its key mappings, its client tick, opening the reincarnation menu).
 */
public final class TensuraWorld {
    private static int nextContainerId = 100;

    private TensuraWorld() {}

    /**
     * Registers a skill. {@code kind} is a skill type (RESISTANCE, INTRINSIC, COMMON, EXTRA, UNIQUE,
     * ULTIMATE), NULLIFICATION (a nullifying resist skill), ASPECTUAL_MAGIC, SPIRITUAL_MAGIC,
     * SUMMONING_MAGIC, BATTLEWILL, or OTHER (a plain ManasCore skill). Name null: the translated name.
     */
    public static ManasSkill registerSkill(String id, @Nullable String name, String kind) {
        ManasSkill skill = switch (kind.toUpperCase(Locale.ROOT)) {
            case "RESISTANCE" -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, 100);
            case "NULLIFICATION" -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, 100);
            case "ASPECTUAL_MAGIC", "MAGIC" -> new AspectualMagic(null);
            case "SPIRITUAL_MAGIC" -> new SpiritualMagic(null);
            case "SUMMONING_MAGIC" -> new Magic(Magic.MagicType.SUMMONING);
            case "BATTLEWILL" -> new Battlewill();
            case "OTHER" -> new ManasSkill();
            default -> new Skill(Skill.SkillType.valueOf(kind.toUpperCase(Locale.ROOT)));
        };
        skill.setName(name);
        return SkillAPI.register(ResourceLocation.parse(id), skill);
    }

    /**
     * Registers a race (a {@link DefaultRace}); configure it further through its setters
     * (next evolutions, requirements on the target race, alignment, ranges, starting race...).
     */
    public static DefaultRace registerRace(String id, @Nullable String name, @Nullable ManasRace.Difficulty difficulty) {
        DefaultRace race = new DefaultRace();
        race.setName(name);
        race.setDifficulty(difficulty);
        return RaceAPI.register(ResourceLocation.parse(id), race);
    }

    /** Sets the player's race; null or an unknown id removes it. */
    public static void setRace(UUID player, @Nullable String raceId) {
        ManasRace race = raceId == null ? null : RaceAPI.getRaceRegistry().get(ResourceLocation.parse(raceId));
        if (race == null) RaceAPI.getRaceFrom(player).setRace((ManasRaceInstance) null);
        else RaceAPI.getRaceFrom(player).setRace(race);
    }

    /** Names a registered skill's modes; a plain ManasCore skill gets their count only. */
    public static void setModes(String skillId, List<String> names) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skillId));
        if (skill instanceof TensuraSkill tensura) tensura.setModeNames(names.toArray(String[]::new));
        else if (skill != null) skill.setModes(names.size());
    }

    /** Gives the player a registered skill with this mastery (negative: still being learned). */
    public static ManasSkillInstance giveSkill(UUID player, String skillId, double mastery) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skillId));
        if (skill == null) throw new IllegalArgumentException("Unknown skill " + skillId);
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).learnSkill(skill);
        instance.setMastery(mastery);
        return instance;
    }

    /** The player's Tensura data: energies, name, alignment, souls, awakening, locks, presets... */
    public static TensuraPlayerData data(UUID player) {
        return TensuraStorages.getData(player);
    }

    /** Forgets every registered race and skill and every player's data. */
    public static void reset() {
        SkillAPI.reset();
        RaceAPI.reset();
        TensuraStorages.reset();
    }

    /** Client wiring: Tensura's client tick (the main menu key opens its main screen). */
    public static void initClient() {
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, TensuraKeybinds::onClientTick);
    }

    /**
     * Opens the reincarnation menu for the client player, as the server does for a player without a
     * race: the integrated server's player gets the menu, the client its screen.
     */
    public static void openReincarnation(boolean changeRaceOnly) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        int containerId = nextContainerId++;
        int resets = TensuraStorages.getData(player).getResetCounter();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer != null) {
            serverPlayer.containerMenu = new ReincarnationMenu(containerId, serverPlayer.getInventory(), serverPlayer,
                    changeRaceOnly, resets, 0f, 0f);
        }
        ReincarnationMenu menu = new ReincarnationMenu(containerId, player.getInventory(), player, changeRaceOnly, resets, 0f, 0f);
        player.containerMenu = menu;
        minecraft.setScreen(new ReincarnationScreen(menu, player.getInventory(),
                Component.translatable("tensura.reincarnation_menu.title")));
    }
}
