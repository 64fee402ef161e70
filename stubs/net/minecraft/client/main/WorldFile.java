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

import java.util.Locale;

import static net.minecraft.client.main.Main.array;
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
        // Requirements sit on the race evolved into: an EP threshold and skills to own, sharing the 100%.
        for (JsonElement e : array(world, "races")) {
            JsonObject r = e.getAsJsonObject();
            TensuraRace race = (TensuraRace) RaceAPI.getRaceRegistry().get(ResourceLocation.parse(r.get("id").getAsString()));
            float weight = 100f / Math.max(1, (r.has("ep") ? 1 : 0) + array(r, "needs").size());
            if (r.has("ep")) race.addRequirement(new EvolutionRequirement.EPRequirement(r.get("ep").getAsDouble()), weight);
            for (JsonElement skill : array(r, "needs")) race.addRequirement(new EvolutionRequirement.AbilityRequirement(
                SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skill.getAsString())), false), weight);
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
    }
}
