/*
 * Reads the player's race state into immutable records for the evolution menu and sends evolution
 * requests to the server. of() builds a Snapshot listing the next evolutions with their progress
 * and marking the tracked one. requirements() lists per-requirement progress for a single target
 * race. track, evolve and awaken send packets, and track also updates the tracked evolution in
 * local player data. A RuntimeException from race code turns into zero progress, false or a
 * partial list, so the menu does not break.
 */
package com.chad.tensuragui.client.menu.data;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.network.c2s.RequestEvolutionPacket;
import io.github.manasmods.tensura.race.RaceUtils;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class EvolutionData {
    /**
     * The progress here is clamped to 0–1 in requirements(), whereas Evolution.ready() compares
     * its own progress against 100.
     */
    public record Requirement(Component text, float progress) {}
    public record Evolution(ResourceLocation id, Component name, float progress, boolean tracked) {
        public boolean ready() {
            return progress >= 100.0f;
        }
    }
    public record Snapshot(boolean hasRace, Component raceName,
                           List<Evolution> evolutions, ResourceLocation trackedId,
                           boolean canAwakenDemonLord, boolean canAwakenHero) {
        /**
         * A linear search by registry id; a null id gives an empty result.
         */
        public Optional<Evolution> find(ResourceLocation id) {
            if (id == null) return Optional.empty();
            for (Evolution e : evolutions) if (id.equals(e.id())) return Optional.of(e);
            return Optional.empty();
        }
    }

    private EvolutionData() {}

    public static Snapshot of(Player player) {
        var raceApi = RaceAPI.getRaceFrom(player);
        var optRace = raceApi.getRace();
        // The tracked id and both awakening flags are read before the race check, so the no-race
        // snapshot carries them too.
        var tracked = TensuraStorages.getPlayerDataFrom(player).getTrackedEvolution();
        ResourceLocation trackedId = tracked == null ? null : tracked.getRegistryName();
        boolean canDemon = safeCanAwaken(player, false);
        boolean canHero = safeCanAwaken(player, true);
        if (optRace.isEmpty()) {
            return new Snapshot(false,
                    Component.translatable("tensura_gui.menu.status.no_race"),
                    List.of(), trackedId, canDemon, canHero);
        }
        ManasRaceInstance race = optRace.get();
        var next = race.getNextEvolutions(player);
        List<Evolution> out = new ArrayList<>();
        for (ManasRace r : next) {
            // Entries without a name are skipped, because the name is stored and used for sorting.
            if (r == null || r.getName() == null) continue;
            float progress;
            // A failing progress computation shows the evolution at 0 instead of dropping it.
            try {
                progress = race.getEvolutionProgress(player, r);
            } catch (RuntimeException e) {
                progress = 0f;
            }
            ResourceLocation id = r.getRegistryName();
            out.add(new Evolution(id, r.getName(), progress,
                    id != null && id.equals(trackedId)));
        }
        // Sorts by the displayed name string, so the order follows the client's language.
        out.sort(Comparator.comparing((Evolution e) -> e.name().getString()));
        return new Snapshot(true, race.getDisplayName(), List.copyOf(out), trackedId, canDemon, canHero);
    }

    public static java.util.List<Requirement> requirements(Player player, ResourceLocation targetId) {
        var optRace = RaceAPI.getRaceFrom(player).getRace();
        if (optRace.isEmpty() || targetId == null) return List.of();
        ManasRaceInstance race = optRace.get();
        for (ManasRace r : race.getNextEvolutions(player)) {
            // Only the next evolution whose id matches and that is a TensuraRace has requirements.
            // Any other target falls through to the empty list at the end.
            if (r == null || !targetId.equals(r.getRegistryName()) || !(r instanceof TensuraRace tr)) continue;
            var out = new ArrayList<Requirement>();
            try {
                for (EvolutionRequirement req : tr.getEvolutionRequirements(race, player).keySet()) {
                    Component text = req.getRequirementComponent(race, player);
                    // Clamps each requirement's progress to 0–1. For example, 1.4 becomes 1.0 and
                    // -0.2 becomes 0.
                    float progress = (float) Math.max(0.0D, Math.min(1.0D,
                            req.getProgress(race, player)));
                    out.add(new Requirement(text == null ? Component.empty() : text, progress));
                }
            } catch (RuntimeException e) {
                // After a failure the requirements collected so far are returned unsorted.
                return out;
            }
            out.sort(Comparator.comparing((Requirement r2) -> r2.text().getString()));
            return out;
        }
        return List.of();
    }

    public static void track(Player player, ResourceLocation evoId) {
        if (evoId == null) return;
        // The packet is always sent. The local player data is changed only when evoId is among the
        // current next evolutions.
        NetworkManager.sendToServer(RequestEvolutionPacket.getSetTrackedEvolutionPacket(evoId));
        var optRace = RaceAPI.getRaceFrom(player).getRace();
        if (optRace.isEmpty()) return;
        for (var r : optRace.get().getNextEvolutions(player)) {
            if (r != null && evoId.equals(r.getRegistryName())) {
                TensuraStorages.getPlayerDataFrom(player).setTrackedEvolution(r);
                return;
            }
        }
    }

    public static void evolve(ResourceLocation evoId) {
        if (evoId == null) return;
        NetworkManager.sendToServer(RequestEvolutionPacket.getEvolutionPacket(evoId));
    }

    public static void awaken(boolean isHero) {
        // isHero picks the hero awakening when true and the demon lord awakening when false,
        // matching the two flags of safeCanAwaken.
        NetworkManager.sendToServer(RequestEvolutionPacket.getAwakeningPacket(isHero));
    }

    /** Sends the vanilla request-stats client command to the server. */
    public static void requestStats() {
        Minecraft mc = Minecraft.getInstance();
        // With no connection, for example outside a world, nothing is sent.
        if (mc.getConnection() == null) return;
        mc.getConnection().send(new ServerboundClientCommandPacket(
                ServerboundClientCommandPacket.Action.REQUEST_STATS));
    }

    /**
     * Turns any RuntimeException from the awakening check into false.
     */
    private static boolean safeCanAwaken(Player player, boolean hero) {
        try { return RaceUtils.canAwaken(player, hero); }
        catch (RuntimeException e) { return false; }
    }
}
