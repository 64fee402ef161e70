/*
 * Draws the status tab from a StyleStatusLayout and CodexData: a name and race header, the EP
 * element, four energy elements and a scrolling list of record rows. Radial styles draw orbs
 * linked to the centre. Other styles draw a badge, plus compact rows or metric boxes depending on
 * each box's height. Rows are drawn from scroll onward, and the caller keeps scroll in range.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class StyleStatusArt {
    private StyleStatusArt() {}
    /**
     * COLORS, KEYS and the HP/SHP/MP/AP labels share index i with CodexData.Energy.values() and
     * the layout's energies, so all of these must stay in the same order.
     */
    private static final int[] COLORS = {0xFFFF7887, 0xFFB8A5FF, 0xFF38BDF8, 0xFF88DEC7};
    private static final String[] KEYS = {"health", "shp", "magicule", "aura"};

    public static void draw(GuiGraphics g, InvUiStyle style, StyleStatusLayout l, CodexData d,
                     List<CodexData.Row> rows, int scroll) {
        Rect identity = l.identity();
        StyleContentArt.header(g, identity);
        InvUiArt.fitted(g, d.name, identity.x() + 6, identity.y() + 5, identity.w() / 2 - 12, d.nameColor, true);
        InvUiArt.fitted(g, d.raceName, identity.x() + identity.w() / 2, identity.y() + 5, identity.w() / 2 - 7,
                0xFF7DD3FC, true);
        // Links are drawn before any orb, so the orbs paint over the ends of the lines.
        if (StyleContentArt.radial(style))
            for (Rect e : l.energies())
                StyleContentArt.link(g, l.existence().centerX(), l.existence().centerY(),
                        e.centerX(), e.centerY(), false);
        if (StyleContentArt.radial(style))
            StyleContentArt.orb(g, l.existence(), 1, 0xFF38BDF8, Component.literal("EP"), Fmt.shortNum(d.maxEP));
        else {
            StyleContentArt.badge(g, l.existence(), 0xFF38BDF8);
            float cx = l.existence().x() + l.existence().w() / 2f;
            float cy = l.existence().y() + l.existence().h() / 2f;
            TextStyles.centered(g, Component.literal("EP"), cx, cy - 12, 0xFF38BDF8, true);
            TextStyles.numOutlineCentered(g, Fmt.shortNum(d.maxEP), cx, cy + 1, 0xFFEFE6CF);
        }
        for (int i = 0; i < 4; i++) {
            Rect r = l.energies()[i];
            CodexData.Energy e = CodexData.Energy.values()[i];
            MutableComponent name = Component.translatable("tensura_gui.character.vital." + KEYS[i]);
            if (StyleContentArt.radial(style))
                StyleContentArt.orb(g, r, d.fraction(e), COLORS[i],
                        Component.literal(new String[]{"HP", "SHP", "MP", "AP"}[i]), Fmt.shortNum(d.cur(e)));
            else if (r.h() < 33) {
                StyleContentArt.panel(g, r);
                InvUiArt.fitted(g, name, r.x() + 5, r.y() + 3, r.w() / 2 - 7, COLORS[i], true);
                TextStyles.right(g, Component.literal(Fmt.shortPair(d.cur(e), d.max(e))),
                        r.right() - 5, r.y() + 3, 0xFFEFE6CF, true);
                StyleContentArt.bar(g, new Rect(r.x() + 5, r.bottom() - 4, r.w() - 10, 2),
                        d.fraction(e), COLORS[i]);
            } else StyleContentArt.metric(g, r, name, d.cur(e), d.max(e), COLORS[i]);
        }
        StyleContentArt.panel(g, l.records());
        // Same count as StyleStatusView.visible(): 4 px of padding above and below, 12 px per row,
        // at least one row. A 66 px box shows 4 rows and a 28 px box shows 1.
        int visible = Math.max(1, (l.records().h() - 8) / 12);
        for (int row = 0; row < visible && scroll + row < rows.size(); row++) {
            CodexData.Row data = rows.get(scroll + row);
            int y = l.records().y() + 4 + row * 12;
            // The value column is as wide as its text but at most half the box; the label gets the
            // rest, less 20 px for padding and the gap.
            int valueW = Math.min(l.records().w() / 2, TextStyles.width(data.value()));
            InvUiArt.fitted(g, data.label(), l.records().x() + 6, y, l.records().w() - valueW - 20, 0xFF899AB3, true);
            InvUiArt.fitted(g, data.value(), l.records().right() - valueW - 6, y, valueW, data.color(), true);
        }
        // The counter appears only when rows overflow. It shows the first visible row over the
        // total, e.g. 3/10 at scroll 2.
        if (rows.size() > visible)
            TextStyles.miniRight(g, (scroll + 1) + "/" + rows.size(), l.records().right() - 4,
                    l.records().bottom() - 6, 0xFF38BDF8);
    }
}
