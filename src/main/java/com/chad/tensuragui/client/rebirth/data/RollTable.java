package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.data.compat.ChimeraCompat;
import com.chad.tensuragui.compat.Mods;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;

/** Pool-to-group conversion for roll specs. */
final class RollTable {

    private RollTable() {
    }

    /** Groups for a roll spec, skipping groups whose pool resolves to nothing. */
    static List<RollGroup> groups(RebirthData.RollSpec spec, SkillRefs refs) {
        List<RollGroup> out = new ArrayList<>();
        for (RebirthData.GroupSpec g : spec.groups()) {
            RollGroup built = group(g, refs);
            if (built != null) {
                out.add(built);
            }
        }
        // The returned list is an unmodifiable copy, so callers cannot add or drop groups after
        // filtering.
        return List.copyOf(out);
    }

    /**
     * A group spec resolved into a {@link RollGroup}, or null when every pool entry is unknown.
     * The chimera config section replaces the pool and count when that mod is loaded.
     */
    @Nullable
    static RollGroup group(RebirthData.GroupSpec g, SkillRefs refs) {
        List<String> pool = g.pool();
        int k = g.k();
        // The chimera section wins only when it yields a non-empty pool; otherwise the spec's own
        // pool and count stay.
        if (g.chimeraConfig() != null && Mods.trnightmare()) {
            ChimeraCompat.Roll cm = ChimeraCompat.section(g.chimeraConfig());
            if (cm != null && !cm.pool().isEmpty()) {
                pool = cm.pool();
                k = cm.count();
            }
        }
        List<SkillRef> resolved = refs.listIds(pool);
        if (resolved.isEmpty()) {
            return null;
        }
        // Clamps the count into 0..pool size: k=5 with 3 resolved skills shows 3, and a negative k
        // shows 0.
        int shown = Math.max(0, Math.min(k, resolved.size()));
        MutableComponent note = null;
        if (g.noteKey() != null) {
            Object[] args = g.noteArgs().isEmpty() ? new Object[0] : g.noteArgs().toArray();
            if ("roll.note.twice".equals(g.noteKey())) {
                // The "twice" note ignores its configured args and takes the clamped count, so the
                // text agrees with the number actually rolled.
                args = new Object[] {shown};
            }
            note = L.comp(g.noteKey(), g.noteEn() == null ? "" : g.noteEn(), args);
        }
        return new RollGroup(shown, List.copyOf(resolved), g.upTo(), note);
    }
}
