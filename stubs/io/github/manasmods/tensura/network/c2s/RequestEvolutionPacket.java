package io.github.manasmods.tensura.network.c2s;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.race.RaceUtils;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.network.c2s.RequestEvolutionPacket: the client's
 * request to evolve into a next form, to track one, or to awaken. The server side checks the player's
 * storages and changes them.
 */
public record RequestEvolutionPacket(Kind kind, @Nullable ResourceLocation race, boolean hero) implements CustomPacketPayload {
    public static final Type<RequestEvolutionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura", "request_evolution"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEvolutionPacket> CODEC =
            StreamCodec.ofMember((p, buf) -> buf.writeUtf(p.kind.name() + "\u0000" + (p.race == null ? "" : p.race) + "\u0000" + p.hero),
                    buf -> {
                        String[] p = buf.readUtf().split("\u0000", -1);
                        return new RequestEvolutionPacket(Kind.valueOf(p[0]), p[1].isEmpty() ? null : ResourceLocation.parse(p[1]),
                                Boolean.parseBoolean(p[2]));
                    });

    static {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TYPE, CODEC,
                (payload, context) -> context.queue(() -> payload.handle(context.getPlayer())));
    }

    public enum Kind {
        EVOLVE,
        TRACK,
        AWAKEN
    }

    @Override
    public Type<RequestEvolutionPacket> type() {
        return TYPE;
    }

    public static RequestEvolutionPacket getEvolutionPacket(ResourceLocation race) {
        return new RequestEvolutionPacket(Kind.EVOLVE, race, false);
    }

    public static RequestEvolutionPacket getSetTrackedEvolutionPacket(@Nullable ResourceLocation race) {
        return new RequestEvolutionPacket(Kind.TRACK, race, false);
    }

    public static RequestEvolutionPacket getAwakeningPacket(boolean hero) {
        return new RequestEvolutionPacket(Kind.AWAKEN, null, hero);
    }

    /**
     * The server side. Evolving needs the target among the current race's next forms at 100%
     * progress; tracking needs it among them (no id stops tracking); awakening needs
     * {@link RaceUtils#canAwaken}, and moves the race to its awakening form when it has one.
     */
    public void handle(@Nullable Player player) {
        if (player == null) return;
        TensuraPlayerData data = TensuraStorages.getData(player);
        Optional<ManasRaceInstance> current = RaceAPI.getRaceFrom(player).getRace();
        switch (kind) {
            case EVOLVE -> {
                ManasRace target = nextForm(player, current);
                if (target == null || current.get().getEvolutionProgress(player, target) < 100f) return;
                becomeRace(player, target);
                data.setTrackedEvolution(null);
            }
            case TRACK -> {
                if (race == null) {
                    data.setTrackedEvolution(null);
                    return;
                }
                ManasRace target = nextForm(player, current);
                if (target != null) data.setTrackedEvolution(target);
            }
            case AWAKEN -> {
                if (!RaceUtils.canAwaken(player, hero)) return;
                if (hero) data.setTrueHero(true);
                else data.setTrueDemonLord(true);
                if (current.isPresent() && current.get().getRace() instanceof TensuraRace tensura) {
                    ManasRace awakened = tensura.getAwakeningEvolution(current.get(), player);
                    if (awakened != null && awakened != tensura) becomeRace(player, awakened);
                }
            }
        }
    }

    @Nullable
    private ManasRace nextForm(Player player, Optional<ManasRaceInstance> current) {
        if (race == null || current.isEmpty()) return null;
        for (ManasRace next : current.get().getNextEvolutions(player)) {
            if (race.equals(next.getRegistryName())) return next;
        }
        return null;
    }

    private static void becomeRace(Player player, ManasRace race) {
        RaceAPI.getRaceFrom(player).setRace(race);
        Skills skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkill skill : race.getIntrinsicSkills(race.createDefaultInstance(), player)) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
    }
}
