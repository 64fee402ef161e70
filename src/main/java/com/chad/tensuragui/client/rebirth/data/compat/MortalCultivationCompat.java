/*
 * Reads the WAN_EP amount from a path's cost hook when that hook is MortalCultivation's
 * requirement type, reached through reflection so nothing links against that mod. init looks up
 * the class and its getRequirement method once. Any failure turns the bridge off for good, and
 * later calls return null.
 */
package com.chad.tensuragui.client.rebirth.data.compat;

import com.chad.tensuragui.compat.Mods;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/** Reaches the WAN_EP cost hook MortalCultivation paths can carry. */
public final class MortalCultivationCompat {
    private static final String WAN_EP =
            "com.mortal_cultivation.race.requirement.WanEPRequirement";

    private static volatile boolean failed;
    private static Class<?> wanEp;
    private static Method requirement;

    private MortalCultivationCompat() {}

    private static boolean init() {
        if (failed || !Mods.mortalCultivation()) return false;
        // A non-null method means an earlier init already succeeded.
        if (requirement != null) return true;
        try {
            Class<?> cls = Class.forName(WAN_EP);
            Method get = cls.getMethod("getRequirement");
            wanEp = cls;
            requirement = get;
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failed = true;
            return false;
        }
    }

    /** WAN_EP amount carried by the path's cost hook, or absent when there is none. */
    @Nullable
    public static Double wanEp(Object costHook) {
        // Hooks of any other type return null without reflection, as does a missing or unreachable
        // mod.
        if (costHook == null || !init() || !wanEp.isInstance(costHook)) return null;
        try {
            Object value = requirement.invoke(costHook);
            // Only finite numbers count; a NaN or non-numeric result returns null.
            return value instanceof Number number && Double.isFinite(number.doubleValue())
                    ? Double.valueOf(number.doubleValue())
                    : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
