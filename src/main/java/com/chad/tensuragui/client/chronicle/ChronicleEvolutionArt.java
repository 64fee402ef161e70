/*
 * Draws the evolution page's form well: the race icon, the name, an uppercase alignment line and a
 * two-line description, all offset from the layout's formWell. Below these it draws one awakening
 * row for demon lord and one for hero. Each row shows a crown or a lock and a translated label
 * whose colour marks the awakening as reached, available or locked.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.layout.EvolutionTabLayout;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Sprites;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Evolution page art drawn inside the Chronicle. */
public final class ChronicleEvolutionArt {

    private ChronicleEvolutionArt() {}

    public static void form(GuiGraphics graphics, EvolutionTabLayout layout, EvoModel.Snapshot snapshot) {
        Rect well = layout.formWell;
        // A null race passes a null id. The icon is 56 px wide at the well's left edge, so text
        // starts at x+72 to clear it.
        RaceIcons.draw(graphics, snapshot.race() == null ? null : snapshot.race().getRegistryName(),
                well.x(), well.y() + 4, 56);
        ChronicleSkin.text(graphics, snapshot.raceName(), well.x() + 72, well.y() + 10,
                well.w() - 72, "garamond_24", 0xFFE4EDF7);
        ChronicleSkin.text(graphics,
                Component.literal(snapshot.alignment().getString().toUpperCase(Locale.ROOT)),
                well.x() + 72, well.y() + 41, well.w() - 72, "bold_12", 0xFF77DCFF);
        ChronicleSkin.paragraph(graphics, snapshot.description(), well.x(), well.y() + 72,
                well.w(), 2, 19, "baskerville_14", 0xFF99AFC7);
        // Reaching the awakening also counts as available, so a true demon lord gets the crown
        // even when canAwakenDemonLord is false.
        awakening(graphics, layout.dlRow(), "demon_lord",
                snapshot.canAwakenDemonLord() || snapshot.trueDemonLord(),
                snapshot.trueDemonLord());
        awakening(graphics, layout.thRow(), "hero",
                snapshot.canAwakenHero() || snapshot.trueHero(),
                snapshot.trueHero());
    }

    private static void awakening(GuiGraphics graphics, Rect row, String key,
                                  boolean available, boolean past) {
        // An empty row rect skips the row entirely.
        if (row.isEmpty()) return;
        ChronicleSkin.icon(graphics,
                available ? Sprites.Icon.CROWN : Sprites.Icon.LOCK,
                row.x() + 9, row.centerY(), 16f, available, available ? 1f : 0.75f);
        // Builds the key tensura_gui.chronicle.demon_lord or tensura_gui.chronicle.hero.
        ChronicleSkin.text(graphics,
                Component.translatable("tensura_gui.chronicle." + key),
                row.x() + 26, row.centerY() - 5, row.w() - 26, "baskerville_14",
                past ? 0xFF77DCFF : available ? 0xFFE4EDF7 : 0xFF99AFC7);
    }
}
