/*
 * Reads GreatSage menu state by reflection and turns it into translated summary strings for this
 * module's menu. sections supplies the section ids, and counts fills a parallel array with one
 * summary per id by dispatching to a reader per known section. Each reader catches reflective,
 * runtime and linkage failures and returns null, so a missing or differently shaped GreatSage only
 * blanks that section's summary instead of failing.
 */
package com.chad.tensuragui.client.compat.greatsage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shared, tolerant access to GreatSage from this module.
 */
final class GreatSageData {
    private static final String CLIENT = "dev.dedek.greatsage.client.";

    private GreatSageData() {
    }

    /**
     * GreatSage's own section registry as dispatch keys. Falls back to the
     * default five when it cannot be read, is empty or has more than seven.
     */
    static String[] sections() {
        try {
            // Reads the private id field of each constant of the nested Section enum, keeping the
            // enum's declaration order.
            Class<?> section = Class.forName(CLIENT + "SageMenuScreen$Section");
            Object[] values = section.getEnumConstants();
            Field id = section.getDeclaredField("id");
            id.setAccessible(true);
            String[] ids = new String[values.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (String) id.get(values[i]);
            }
            if (ids.length > 0 && ids.length <= 7) {
                return ids;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // GreatSage absent or changed shape: fall through.
        }
        return new String[]{"analyzing", "skills", "archive", "battle", "settings"};
    }

    /**
     * Fills {@code counts} with a live summary per section, null where a
     * section has none or it cannot be read.
     */
    static void counts(@Nullable Screen browser, String[] sections, String[] counts) {
        // counts must be at least as long as sections, since it is indexed in parallel. Unknown
        // ids leave null.
        for (int i = 0; i < sections.length; i++) {
            counts[i] = switch (sections[i]) {
                case "analyzing" -> analysing();
                case "skills" -> records(browser);
                case "archive" -> number(CLIENT + "SageArchive", "all", "tensura_gui.sage.menu.archive");
                case "battle" -> number(CLIENT + "BattleSet", "size", "greatsage.menu.battle.linked");
                case "settings" -> voice();
                default -> null;
            };
        }
    }

    @Nullable
    private static String analysing() {
        try {
            // The reflected running() result is unboxed directly, so a non-boolean return ends up
            // in the catch and yields null.
            String key = (boolean) Class.forName(CLIENT + "AnalysisClient")
                    .getMethod("running").invoke(null)
                    ? "tensura_gui.sage.menu.analyzing.busy"
                    : "tensura_gui.sage.menu.analyzing.idle";
            return Component.translatable(key).getString();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Owned entries of the total in the open screen's catalogue.
     */
    @Nullable
    private static String records(@Nullable Screen browser) {
        if (browser == null) {
            return null;
        }

        try {
            // Fields are looked up on the concrete classes of the screen and its catalogue, so the
            // open screen must be the one declaring catalogue, or the summary is null.
            Field catalogueField = browser.getClass().getDeclaredField("catalogue");
            catalogueField.setAccessible(true);
            Object catalogue = catalogueField.get(browser);
            Field allField = catalogue.getClass().getDeclaredField("all");
            allField.setAccessible(true);
            List<?> all = (List<?>) allField.get(catalogue);
            if (all.isEmpty()) {
                return null;
            }

            // The owned method is taken from the first entry's class and reused for every entry,
            // so the list is assumed to hold a single type. An empty list returns null earlier.
            Method owned = all.get(0).getClass().getDeclaredMethod("owned");
            owned.setAccessible(true);
            int done = 0;
            for (Object emitter : all) {
                if ((boolean) owned.invoke(emitter)) {
                    done++;
                }
            }
            return Component.translatable("tensura_gui.sage.menu.records", done, all.size()).getString();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    @Nullable
    private static String number(String owner, String accessor, String format) {
        try {
            Object value = Class.forName(owner).getMethod(accessor).invoke(null);
            // The accessor may return a list, which counts by size, or a number, which is
            // truncated to int; anything else fails the cast and yields null.
            int count = value instanceof List<?> list ? list.size() : ((Number) value).intValue();
            return Component.translatable(format, count).getString();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    @Nullable
    private static String voice() {
        try {
            // Reads a static config field and calls its get(), so the on or off label follows the
            // current config value.
            Object value = Class.forName("dev.dedek.greatsage.GreatSageConfig")
                    .getField("ENABLE_VOICE").get(null);
            boolean on = (boolean) value.getClass().getMethod("get").invoke(value);
            return Component.translatable(on ? "tensura_gui.sage.menu.voice.on" : "tensura_gui.sage.menu.voice.off")
                    .getString();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
