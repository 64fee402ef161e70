package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.TensuraWorld;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;
import org.crypticdev.stextras.quest.registry.QuestRegistry;
import org.crypticdev.stextras.storage.STExtarsStorage;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static net.minecraft.client.main.Main.array;
import static net.minecraft.client.main.Main.intOr;
import static net.minecraft.client.main.Main.strOr;

/**
 * Stand-in launcher's reader of the world file's game content: the races and skills the stand-in Tensura
 * registers, and the player's race, skills, mastery and energies.
 */
final class WorldFile {

    private WorldFile() {}

    /** {@code skills: [{id, name, type}]}, {@code races: [{id, name, difficulty, starting, evolutions, ep, skills}]}. */
    static void registries(JsonObject world) {
        for (JsonElement e : array(world, "skills")) {
            JsonObject s = e.getAsJsonObject();
            TensuraWorld.registerSkill(s.get("id").getAsString(), strOr(s, "name", null), strOr(s, "type", "COMMON"));
            if (s.has("modes")) TensuraWorld.setModes(s.get("id").getAsString(),
                array(s, "modes").asList().stream().map(JsonElement::getAsString).toList());
        }
        for (JsonElement e : array(world, "races")) {
            JsonObject r = e.getAsJsonObject();
            String difficulty = strOr(r, "difficulty", null);
            DefaultRace race = TensuraWorld.registerRace(r.get("id").getAsString(), strOr(r, "name", null),
                difficulty == null ? null : ManasRace.Difficulty.valueOf(difficulty.toUpperCase(Locale.ROOT)));
            race.setStartingRace(!r.has("starting") || r.get("starting").getAsBoolean());
            for (JsonElement next : array(r, "evolutions")) race.addNextEvolution(ResourceLocation.parse(next.getAsString()));
            for (JsonElement skill : array(r, "intrinsic")) race.addIntrinsicSkill(ResourceLocation.parse(skill.getAsString()));
        }
        // Requirements sit on the race evolved into: an EP threshold and skills to own.
        for (JsonElement e : array(world, "races")) {
            JsonObject r = e.getAsJsonObject();
            TensuraRace race = (TensuraRace) RaceAPI.getRaceRegistry().get(ResourceLocation.parse(r.get("id").getAsString()));
            if (r.has("ep")) race.addRequirement(new EvolutionRequirement.EPRequirement(r.get("ep").getAsDouble()), 100f);
            for (JsonElement skill : array(r, "needs")) race.addRequirement(new EvolutionRequirement.AbilityRequirement(
                SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skill.getAsString())), false), 100f);
        }
    }

    /** {@code player: {name, mode, race, magicule: [now, max], aura: [now, max], skills: [{id, mastery}]}}. */
    static void player(JsonObject p, LocalPlayer client, ServerPlayer server) {
        if (p.has("race")) TensuraWorld.setRace(client.getUUID(), p.get("race").getAsString());
        TensuraPlayerData data = TensuraWorld.data(client.getUUID());
        if (p.has("magicule")) data.setMagicule(p.getAsJsonArray("magicule").get(0).getAsDouble(),
            p.getAsJsonArray("magicule").get(1).getAsDouble());
        if (p.has("aura")) data.setAura(p.getAsJsonArray("aura").get(0).getAsDouble(),
            p.getAsJsonArray("aura").get(1).getAsDouble());
        for (JsonElement e : array(p, "skills")) {
            JsonObject s = e.getAsJsonObject();
            TensuraWorld.giveSkill(client.getUUID(), s.get("id").getAsString(),
                s.has("mastery") ? s.get("mastery").getAsDouble() : 0);
        }
        progress(p, client.getUUID());
    }

    /**
     * {@code player: {skillLocks, awakening: {demonLordSeed, heroEgg, souls}, stextras: {soulGrade, soulLevels,
     * prestige, lockable, dailyQuests: [{id, name, amount, progress, done}], raceQuests: [{..., race}]}}}.
     */
    static void progress(JsonObject p, UUID player) {
        TensuraPlayerData data = TensuraWorld.data(player);
        if (p.has("skillLocks")) data.setBonusSkillLock(p.get("skillLocks").getAsInt());
        if (p.has("awakening")) {
            JsonObject a = p.getAsJsonObject("awakening");
            data.setDemonLordSeed(a.has("demonLordSeed") && a.get("demonLordSeed").getAsBoolean());
            data.setHeroEgg(a.has("heroEgg") && a.get("heroEgg").getAsBoolean());
            data.setSoulPoints(intOr(a, "souls", 0));
        }
        if (!p.has("stextras")) return;
        JsonObject st = p.getAsJsonObject("stextras");
        STExtarsStorage.Data ste = STExtarsStorage.of(player);
        ste.setSoulGrade(intOr(st, "soulGrade", 0));
        data.setResetCounter(intOr(st, "prestige", 0));
        for (JsonElement level : array(st, "soulLevels")) {
            STExtarsStorage.Player.CONFIG_PRESTIGE.soulGradeLevelThresholds.add(level.getAsInt());
        }
        for (JsonElement id : array(st, "lockable")) STExtarsStorage.Player.CONFIG_SKILL_LOCK.validSkillsTOLock.add(id.getAsString());
        for (String track : List.of("dailyQuests", "raceQuests")) {
            for (JsonElement e : array(st, track)) {
                JsonObject q = e.getAsJsonObject();
                QuestDefinition quest = new QuestDefinition(ResourceLocation.parse(q.get("id").getAsString()),
                    track.equals("dailyQuests") ? QuestCategory.DAILY : QuestCategory.RACE_PRESTIGE);
                quest.name = strOr(q, "name", null);
                quest.amount = intOr(q, "amount", 0);
                String race = strOr(q, "race", strOr(p, "race", null));
                if (quest.category == QuestCategory.RACE_PRESTIGE && race != null) quest.raceId = ResourceLocation.parse(race);
                QuestRegistry.INSTANCE.register(quest);
                ste.startQuest(quest);
                ste.setProgress(quest.id, intOr(q, "progress", 0));
                if (q.has("done") && q.get("done").getAsBoolean()) ste.completeQuest(quest);
            }
        }
    }
}
