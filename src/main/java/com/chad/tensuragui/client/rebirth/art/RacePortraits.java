package com.chad.tensuragui.client.rebirth.art;

import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.ui.RaceIcons;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.resources.ResourceManager;

/** Resolves race portrait art through the race icon pipeline. */
public final class RacePortraits {
    private RacePortraits() {}

    public static void reload(ResourceManager rm) {
        RaceIcons.reload(rm);
    }

    public static boolean hasFace(String id) {
        return RaceIcons.hasFace(id);
    }

    @Nullable
    public static String faceKey(String id) {
        return RaceIcons.faceKey(id);
    }

    /** Draw a race portrait from the icon pipeline. A missing race draws the dice emblem. */
    public static void draw(GuiGraphics g, @Nullable RaceFacts r, float x, float y, int px, float alpha) {
        // A null race maps to the DICE sentinel with a null id, which the overload below routes to
        // the emblem.
        draw(g, r == null ? null : r.id(), r == null ? RebirthFamily.DICE : r.family(), x, y, px, alpha);
    }

    /** Draw a race portrait from the icon pipeline. A dice sentinel draws the dice emblem. */
    public static void draw(GuiGraphics g, @Nullable String id, @Nullable RebirthFamily family,
                            float x, float y, int px, float alpha) {
        // Only a null id together with DICE takes the emblem path; a real id with DICE still goes
        // through the race icon pipeline.
        if (id == null && family == RebirthFamily.DICE) {
            RebirthEmblems.draw(g, RebirthFamily.DICE, x, y, px, alpha);
            return;
        }
        // A null family passes a null family key to the icon pipeline instead of defaulting to
        // CREST.
        RaceIcons.draw(g, id, family == null ? null : family.id, x, y, px, alpha);
    }
}
