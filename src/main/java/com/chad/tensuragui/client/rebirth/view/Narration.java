package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;

import net.minecraft.client.Minecraft;

/**
 * Screen-reader hooks through {@code Minecraft.getInstance().getNarrator()}.
 * The calls collapse to no-ops when the narrator is inactive, so they are safe
 * to wire unconditionally.
 */
public final class Narration {

    private Narration() { }

    /** Detect whether the platform narrator is currently active. Cheap. */
    public static boolean active() {
        try {
            Minecraft mc = Minecraft.getInstance();
            // getNarrator() is read twice; a null narrator counts as inactive rather than
            // throwing.
            return mc.getNarrator() != null && mc.getNarrator().isActive();
        } catch (RuntimeException e) {
            // Any runtime failure while reaching the client is treated as "narration off", so
            // callers never see it.
            return false;
        }
    }

    /**
     * Speak {@code line}. No-op when narration is off or the line is blank;
     * runtime exceptions from the narrator are swallowed.
     */
    public static void say(final String line) {
        // The active() check happens before the try, so a narrator that turns off mid-frame still
        // goes silent.
        if (line == null || line.isBlank() || !active()) return;
        try {
            Minecraft.getInstance().getNarrator().sayNow(line);
        } catch (RuntimeException ignored) { }
    }

    /** Speak a summary of the given race: name, difficulty, nature and birth EP range. */
    public static void row(final RaceFacts r) {
        if (r == null || !active()) return;
        // A missing alignment is spoken as MORTAL, matching the chips, so narration and display
        // agree.
        AlignmentInfo a = r.alignment() == null ? AlignmentInfo.MORTAL : r.alignment();
        say(RebirthText.str("narrate.row",
                r.name(),
                r.difficulty().label().getString(),
                RebirthText.str("nature." + a.id),
                NumFmt.fmt(r.epBirth().lo()),
                NumFmt.fmt(r.epBirth().hi())));
    }
}
