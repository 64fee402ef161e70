/*
 * Reads two optional values from other mods through reflection: the client's current spirit root
 * name and a living entity's element name. Each lookup resolves its methods once and caches them
 * in static fields. On the first reflective, runtime or linkage error it sets a failure flag, and
 * every later call returns null without retrying. A null result can therefore mean the mod is
 * absent, its API did not match, or there is no value to show.
 */
package com.chad.tensuragui.client.compat.cultivation;

import io.github.manasmods.tensura.ability.magic.Element;

import java.lang.reflect.Method;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Isolates optional Cultivation APIs so ordinary Tensura state runs without it. */
public final class CultivationCompat {
    private CultivationCompat() {}

    /**
     * rootName is assigned together with currentRoot, so only currentRoot is tested before use.
     */
    private static Method currentRoot, rootName;
    private static boolean rootFailed;
    private static Method elementFrom, getElement;
    private static boolean elementFailed;

    public static @Nullable Component spiritRoot() {
        if (rootFailed) return null;
        try {
            if (currentRoot == null) {
                currentRoot = Class.forName("com.mortal_cultivation.spiritroot.SpiritRootClientState")
                        .getMethod("getCurrentRoot");
                rootName = Class.forName("com.mortal_cultivation.spiritroot.SpiritRootType")
                        .getMethod("getDisplayName");
            }
            Object root = currentRoot.invoke(null);
            // A non-Optional result, an empty Optional or a display name that is not a Component
            // all give null without setting the failure flag.
            return root instanceof Optional<?> optional && optional.isPresent()
                    && rootName.invoke(optional.get()) instanceof Component c ? c : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            // No code here resets the flag, so one failure disables the lookup while the class
            // stays loaded.
            rootFailed = true;
            return null;
        }
    }

    public static @Nullable Component element(LivingEntity entity) {
        if (elementFailed) return null;
        try {
            if (elementFrom == null) {
                elementFrom = Class.forName("io.github.Memoires.mysticism.storage.MysticismStorages")
                        .getMethod("getElementFrom", LivingEntity.class);
                getElement = Class.forName("io.github.Memoires.mysticism.storage.element.IElement")
                        .getMethod("getElement");
            }
            Object storage = elementFrom.invoke(null, entity);
            // A missing storage gives null but keeps the lookup enabled for later calls.
            if (storage == null) return null;
            Object element = getElement.invoke(storage);
            // UNIDENTIFIED is treated the same as having no element.
            return element instanceof Element value && value != Element.UNIDENTIFIED ? value.getName() : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            elementFailed = true;
            return null;
        }
    }
}
