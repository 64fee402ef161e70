/*
 * Reaches FTB Chunks' map classes by name so that nothing in this package imports them. Each
 * failed lookup becomes a neutral value (null, 0, an empty list, BlockPos.ZERO, a default name, or
 * hidden), which lets InventoryMap keep rendering. No-argument public methods are found per
 * runtime class and cached in a per-class map, while the static getCurrent method is cached on its
 * own.
 */
package com.chad.tensuragui.client.compat.ftbchunks;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/** Reflective access to the optional legacy FTB Chunks map API, with per-class method caching. */
final class LegacyMapAccess {
    /**
     * ClassValue keeps one name-to-method map for each target class.
     */
    private static final ClassValue<Map<String, Method>> METHODS = new ClassValue<>() {
        @Override
        protected Map<String, Method> computeValue(Class<?> type) {
            return new HashMap<>();
        }
    };
    private static Method current;

    private LegacyMapAccess() {}

    static Object current() {
        try {
            // If the class is missing, the field stays null and the lookup is retried on every
            // call.
            if (current == null)
                current = Class.forName("dev.ftb.mods.ftbchunks.client.map.MapDimension").getMethod("getCurrent");
            // Anything other than an Optional from getCurrent is treated as no current dimension.
            return current.invoke(null) instanceof Optional<?> value ? value.orElse(null) : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Invokes a public no-argument method by name and returns null when the target is null or the
     * call fails.
     */
    private static Object call(Object target, String name) {
        if (target == null) return null;
        try {
            var cache = METHODS.get(target.getClass());
            var method = cache.get(name);
            if (method == null) {
                method = target.getClass().getMethod(name);
                // Once a class has 16 cached names, further names are still resolved but looked up
                // again on each call.
                if (cache.size() < 16) cache.put(name, method);
            }
            return method.invoke(target);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * A non-iterable value, including null, yields an empty list, and iteration stops after max
     * items.
     */
    private static List<Object> values(Object value, int max) {
        if (!(value instanceof Iterable<?> iterable)) return List.of();
        var out = new ArrayList<Object>();
        for (Object item : iterable) {
            if (out.size() >= max) break;
            out.add(item);
        }
        return out;
    }

    static List<Object> regions(Object dimension) {
        return values(call(dimension, "getLoadedRegions"), 128);
    }

    static List<Object> waypoints(Object dimension) {
        // The waypoint manager itself is iterated as the waypoint collection.
        return values(call(dimension, "getWaypointManager"), 2048);
    }

    static int regionCoordinate(Object region, String axis) {
        try {
            // Reads the public pos field and then calls the accessor named by axis. On failure it
            // returns 0, which places the region at the origin.
            return number(call(region.getClass().getField("pos").get(region), axis));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return 0;
        }
    }

    static int texture(Object region) { return number(call(region, "getRenderedMapImageTextureId")); }

    static boolean hidden(Object waypoint) {
        // Anything but an explicit FALSE, including a failed call, counts as hidden.
        return !Boolean.FALSE.equals(call(waypoint, "isHidden"));
    }

    static BlockPos position(Object waypoint) {
        return call(waypoint, "getPos") instanceof BlockPos pos ? pos : BlockPos.ZERO;
    }

    static int color(Object waypoint) { return number(call(waypoint, "getColor")); }

    static String name(Object waypoint) {
        return call(waypoint, "getName") instanceof String name ? name : "Waypoint";
    }

    static void addWaypoint(Object dimension, BlockPos position, String name) {
        var manager = call(dimension, "getWaypointManager");
        if (manager == null) return;
        try {
            manager.getClass().getMethod("addWaypointAt", BlockPos.class, String.class)
                    .invoke(manager, position, name);
        } catch (ReflectiveOperationException | LinkageError rejected) {
            // The failure is only logged at debug level, and the caller is not told the waypoint
            // was not added.
            LogUtils.getLogger().debug("Optional legacy waypoint API is unavailable", rejected);
        }
    }

    private static int number(Object value) {
        // Non-numbers give 0. Larger numeric types are narrowed with intValue.
        return value instanceof Number number ? number.intValue() : 0;
    }
}
