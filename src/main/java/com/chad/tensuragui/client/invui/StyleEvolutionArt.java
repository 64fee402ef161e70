/*
 * Paints the evolution tab's form well and path list from an EvoModel snapshot into rectangles
 * already placed on an EvolutionTabLayout, changing neither layout nor model. form picks a compact
 * row when the well is under 90 pixels tall: an icon beside the name over a flat progress bar.
 * Taller wells get a centered icon circled by an arc that sweeps trackAlpha of a full turn, with a
 * percentage below. form then draws the demon-lord and true-hero rows through awakening. paths
 * draws the panel, then links between consecutive row boxes, then the cards, so the links sit
 * beneath the cards.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.layout.EvolutionTabLayout;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draw-only art for the several evolution layouts. */
public final class StyleEvolutionArt {

    private StyleEvolutionArt() {
    }

    public static void form(GuiGraphics g, EvolutionTabLayout l, EvoModel.Snapshot s, float trackAlpha) {
        Rect well = l.formWell;
        StyleContentArt.panel(g, well);
        ResourceLocation path = s.race() == null ? null : s.race().getRegistryName();
        if (well.h() < 90) {
            // The icon is capped at 48 and leaves 12 pixels of height as margin; a 40-tall well
            // gives a 28-pixel icon.
            int icon = Math.min(48, well.h() - 12);
            RaceIcons.draw(g, path, well.x() + 7, well.y() + 6, icon);
            // The text width subtracts the icon and 26 pixels of padding, and a further 148 pixels
            // whenever a demon-lord row exists.
            int textW = well.w() - icon - 26 - (l.dlRow().isEmpty() ? 0 : 148);
            InvUiArt.fitted(g, s.raceName(), well.x() + icon + 16, well.y() + 10, textW,
                    0xFF7DD3FC, true);
            StyleContentArt.bar(g, new Rect(well.x() + icon + 16, well.bottom() - 14, textW, 4),
                    trackAlpha, 0xFF38BDF8);
        } else {
            // The icon is limited by the width and keeps 74 pixels of height free for the name and
            // percent lines; a 100x120 well gives min(60, min(76, 46)) = 46.
            int icon = Math.min(60, Math.min(well.w() - 24, well.h() - 74));
            int ix = well.x() + (well.w() - icon) / 2;
            int iy = well.y() + 17;
            Draw.ring(g, ix + icon / 2.0f, iy + icon / 2.0f, icon / 2.0f + 1,
                    icon / 2.0f + 3, 0xFF1E3A5F);
            // The arc runs from angle 0 to trackAlpha times 2π over the dark full ring drawn just
            // before it, so 0.5 shows a half ring.
            Draw.arc(g, ix + icon / 2.0f, iy + icon / 2.0f, icon / 2.0f + 1,
                    icon / 2.0f + 3, 0, trackAlpha * Math.PI * 2, 0xFF38BDF8);
            RaceIcons.draw(g, path, ix, iy, icon);
            InvUiArt.fittedCentered(g, s.raceName(), well.x() + well.w() / 2.0f,
                    iy + icon + 10, well.w() - 12, 0xFF7DD3FC, true);
            // The flag passed with the percentage is true only once trackAlpha reaches 1.
            TextStyles.centered(g, Component.literal(Fmt.percent(trackAlpha * 100,
                            trackAlpha >= 1f)), well.x() + well.w() / 2.0f, iy + icon + 23,
                    0xFFEFE6CF, true);
        }
        awakening(g, l.dlRow(), false, s.trueDemonLord(), s.canAwakenDemonLord());
        awakening(g, l.thRow(), true, s.trueHero(), s.canAwakenHero());
    }

    /**
     * Does nothing for an empty row; the label is green when done, blue when only ready and grey
     * otherwise, and done wins over ready.
     */
    private static void awakening(GuiGraphics g, Rect row, boolean hero, boolean done,
                                  boolean ready) {
        if (row.isEmpty()) return;
        StyleContentArt.card(g, row, done, false);
        Draw.sprite(g, hero ? Sprites.Icon.STAR : Sprites.Icon.CROWN, row.x() + 3, row.y() + 3, 14, 14);
        InvUiArt.fitted(g, Component.translatable(hero
                        ? "tensura_gui.status.true_hero" : "tensura_gui.status.demon_lord"),
                row.x() + 21, row.y() + 6, row.w() - 26,
                done ? 0xFF6EF0A0 : ready ? 0xFF7DD3FC : 0xFF899AB3, true);
    }

    public static void paths(GuiGraphics g, EvolutionTabLayout l, List<EvoModel.Path> paths,
                             ResourceLocation active, int mx, int my) {
        StyleContentArt.panel(g, l.circuitWell);
        TextStyles.draw(g, Component.translatable("tensura_gui.evolution.paths"),
                l.circuitWell.x() + 6, l.circuitWell.y() + 4, 0xFF7DD3FC, true);
        // Starts at 1 so each link joins the centers of rows i-1 and i, and the earlier path's
        // ready flag sets the link's state.
        for (int i = 1; i < paths.size(); i++) {
            Rect a = l.rowBox(i - 1), b = l.rowBox(i);
            StyleContentArt.link(g, a.x() + a.w() / 2.0f, a.y() + a.h() / 2.0f,
                    b.x() + b.w() / 2.0f, b.y() + b.h() / 2.0f, paths.get(i - 1).ready());
        }
        for (int i = 0; i < paths.size(); i++) {
            EvoModel.Path p = paths.get(i);
            Rect row = l.rowBox(i);
            // A null active id gives no focused card.
            boolean focus = p.id().equals(active);
            StyleContentArt.card(g, row, focus, row.contains(mx, my));
            // Rows shorter than 34 get a 14-pixel icon and the rest get 20.
            int icon = row.h() < 34 ? 14 : 20;
            RaceIcons.draw(g, p.id(), row.x() + 5, row.y() + 4, icon);
            InvUiArt.fitted(g, p.name(), row.x() + icon + 9, row.y() + 4, row.w() - icon - 15,
                    p.impossible() ? 0xFF5D6386 : 0xFFEFE6CF, true);
            // The sub-line shows "TRACKED" or met/required, such as "2/5"; only rows 35 or more
            // tall have room, so a 34-tall row gets the large icon but no sub-line.
            if (row.h() >= 35) {
                TextStyles.mini(g, p.tracked() ? "TRACKED" : p.met() + "/" + p.reqs().size(),
                        row.x() + icon + 9, row.y() + 16, focus ? 0xFF7DD3FC : 0xFF899AB3);
            }
            // progress is on a 0–100 scale and is divided down to the bar's 0–1 fraction.
            StyleContentArt.bar(g, new Rect(row.x() + 5, row.bottom() - 6, row.w() - 10, 3),
                    p.progress() / 100.0f, focus ? 0xFF7DD3FC : 0xFF38BDF8);
        }
    }
}
