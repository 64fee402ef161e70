package dev.shadowako.nightmareutils.api.weapon;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Nightmare Utils' WeaponBarBindings: each player's weapon bar bindings (bar slot to skill id), keyed
 * by the player's UUID so both sides see them. {@link #bind}/{@link #clear} are stand-in-internal, for the launcher
 * and tests.
 */
public final class WeaponBarBindings {
    private static final Map<UUID, Map<Integer, ResourceLocation>> BINDINGS = new ConcurrentHashMap<>();

    /** The bindings that resolve for one player. */
    public record Resolved(Map<Integer, ResourceLocation> bindings) {
        public boolean any() {
            return !bindings.isEmpty();
        }

        public ResourceLocation get(int slot) {
            return bindings.get(slot);
        }
    }

    private WeaponBarBindings() {
    }

    public static Resolved resolve(Player player) {
        if (player == null) return new Resolved(Map.of());
        Map<Integer, ResourceLocation> bound = BINDINGS.get(player.getUUID());
        return new Resolved(bound == null ? Map.of() : Map.copyOf(bound));
    }

    /** Binds a skill to a weapon bar slot of the player; a null skill unbinds the slot. */
    public static void bind(UUID player, int slot, ResourceLocation skill) {
        Map<Integer, ResourceLocation> bound = BINDINGS.computeIfAbsent(player, k -> new TreeMap<>());
        synchronized (bound) {
            if (skill == null) bound.remove(slot);
            else bound.put(slot, skill);
        }
    }

    public static void clear(UUID player) {
        BINDINGS.remove(player);
    }
}
