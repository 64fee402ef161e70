/*
 * Looks up the optional skill-disable config by reflection. init resolves getInstance and
 * isDisabled once and caches the Method handles, and isDisabled invokes them for each query. A
 * failed lookup sets failed for good, after which every query answers false without retrying.
 */
package com.chad.tensuragui.client.rebirth.data.compat;

import com.chad.tensuragui.compat.Mods;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

/** Tensura Skill Disabled blacklist, resolved reflectively. */
public final class SkillBlacklistCompat {
    public static final String MOD_ID = "tensura_skill_disabled";

    private static final String CONFIG = "com.tensuraskilldisabled.config.SkillBlacklistConfig";
    private static volatile boolean failed;
    private static Method getInstance;
    private static Method isDisabled;

    private SkillBlacklistCompat() {}

    private static boolean init() {
        if (failed || !Mods.isLoaded(MOD_ID)) return false;
        if (isDisabled != null) return true;
        try {
            Class<?> configClass = Class.forName(CONFIG);
            Method getInstanceMethod = configClass.getMethod("getInstance");
            Method isDisabledMethod = configClass.getMethod("isDisabled", ResourceLocation.class);
            // Both handles are stored only after both lookups succeed, so a non-null isDisabled
            // means getInstance is set too.
            getInstance = getInstanceMethod;
            isDisabled = isDisabledMethod;
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failed = true;
            return false;
        }
    }

    public static boolean isDisabled(ResourceLocation skill) {
        if (skill == null || !init()) return false;
        try {
            Object instance = getInstance.invoke(null);
            // A null instance, or any result other than Boolean.TRUE, counts as not disabled.
            return instance != null && Boolean.TRUE.equals(isDisabled.invoke(instance, skill));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return false;
        }
    }
}
