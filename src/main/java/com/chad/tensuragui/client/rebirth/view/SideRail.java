package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.layout.SideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.widget.AstralSkin;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The side rails: the left list/search rail, the right info/paths rail,
 * the collapse chevrons and the right header band. Which of these is lit
 * is read from session state; this class lays them out and draws them.
 */
final class SideRail {

    /**
     * These keys are the hotspot action ids; mouseClicked does not read them, so they only need to
     * match whatever consumes the hotspots.
     */
    static final String LIST = "toggle:list", INFO = "toggle:info", SEARCH = "search", PATHS = "paths";
    static final String FOCUS_RAIL = "rail.list";

    private final RebirthSession s;
    private final Component listHide, listShow, infoHide, infoShow, roadHide, roadShow, searchTip, pathsTip;

    /** Right header band content, rebuilt only when its title, right-hand
     *  text or rect changes. */
    private DisplayList rightHdr = new DisplayList();
    /**
     * Cache keys for the header list; null titles never match, so the first call always builds it.
     */
    @Nullable private String rightHdrTitle, rightHdrCrumb;
    private Rect rightHdrFor = Rect.EMPTY;

    SideRail(RebirthSession session) {
        s = session;
        listHide = RebirthText.tr("col.list.hide");
        listShow = RebirthText.tr("col.list.show");
        infoHide = RebirthText.tr("col.info.hide");
        infoShow = RebirthText.tr("col.info.show");
        roadHide = RebirthText.tr("col.road.hide");
        roadShow = RebirthText.tr("col.road.show");
        searchTip = RebirthText.tr("col.search");
        pathsTip = RebirthText.tr("col.paths");
    }

    /** How far a side's rail has faded in (0 gone, 1 present) after its
     *  toggle; untouched sides are fully present. */
    static float railIn(RebirthState st, int side) {
        // Only the side toggled last fades in; any other side reports fully present.
        return st.sideToggled == side ? Motion.progress(st.sideChangedAt, 90) : 1f;
    }

    /** Where the centre is in its (un)fold: eases in after any side change. */
    static float centreIn(RebirthState st) {
        // Shares its 90 ms stamp with railIn, so the centre and the rail move together.
        return Motion.out(Motion.progress(st.sideChangedAt, 90));
    }

    /**
     * The slide offset for column {@code c} this frame, from its own stamp
     * in the state. Opening eases from {@code drop} down to 0 (home);
     * closing accelerates from 0 up to {@code drop}, then reports -1 once
     * finished.
     */
    static float offset(RebirthState st, int c, boolean opening, float drop) {
        // Each column keeps its own stamp, so columns opening or closing at the same time animate
        // independently.
        long stamp = st.sideAt[c];
        if (opening) {
            // Eased glide into place.
            float p = Motion.out(Motion.progress(stamp, 260));
            // With p eased from 0 to 1 the offset runs from drop to 0; halfway through the raw
            // time, the eased value already covers more than half the distance.
            return (1f - p) * drop;
        }
        // Exit: a quadratic ease-in that speeds up on the way out.
        float p = Motion.progress(stamp, 200);
        if (p >= 1f) {
            // -1 means the exit is complete, and callers can stop drawing the column.
            return -1f;
        }
        // With a quadratic curve, at p 0.5 the column has moved only a quarter of drop.
        float e = p * p;
        return e * drop;
    }

    /** A flat shadow just around a column, at the given alpha. */
    static void veil(GuiGraphics g, Rect col, float alpha) {
        Draw.fill(g, col.x() - 3, col.y() - 3, col.right() + 3, col.bottom() + 3,
                Palette.withAlpha(0xFF050818, alpha));
    }

    /** A collapse chevron: parked at the panel edge when attached, shifted
     *  by {@code shift} px (0 = attached). */
    void chevron(GuiGraphics g, @Nullable Hotspots hs, Rect r, boolean onLeft, boolean rightInfo, int mx, int my, float shift) {
        // The chevron is drawn shifted, but its hover test and hotspot stay on the unshifted rect
        // r.
        int x = Math.round(r.x() - (onLeft ? shift : -shift));
        boolean dock = r.contains(mx, my);
        float dim = AstralSkin.iconButton(g, x, r.y(), r.w(), r.h(), dock, true, 1f);
        // The little pointy chevrons (<< / >>) — open means tuck it away.
        AstralSkin.chevrons(g, x + r.w() / 2f, r.y() + r.h() / 2f, r.w(),
                onLeft ? -1 : 1, dim, 1f);
        if (hs != null) {
            hs.add(r.x(), r.y(), r.w(), r.h(), 4, onLeft ? LIST : INFO,
                    onLeft ? listHide : rightInfo ? infoHide : roadHide, null);
        }
    }

    /** The right header band: fleuron and upper-case title, the right-hand
     *  text when it fits, and the collapse chevron. */
    void rightHeader(GuiGraphics g, Overlays fx, @Nullable Hotspots hs, SideRects r,
            String title, @Nullable String crumb, boolean rightInfo, int mx, int my, float open) {
        Rect band = r.rightHeader;
        // Rebuilds only when the title, the crumb or the band rect changes, so text measurement
        // does not run every frame.
        if (!title.equals(rightHdrTitle) || !Objects.equals(crumb, rightHdrCrumb)
                || !band.equals(rightHdrFor)) {
            rightHdrTitle = title;
            rightHdrCrumb = crumb;
            rightHdrFor = band;
            DisplayList d = new DisplayList();
            int tx = band.x() + 12 + 4, cy = band.y() + 3;
            d.sprite(Sprites.Menu.FLEURON, tx, cy);
            float tw = d.heading(tx + 10, band.y() + 1, title.toUpperCase(Locale.ROOT), 9, 0xFFF0CC6E, 1f);
            // The crumb is drawn only if it fits after the title plus an 8 px gap; otherwise the
            // header shows the title alone.
            if (crumb != null && tx + 10 + tw + 8 + RebirthDraw.miniInk(crumb) <= band.right() - 2) {
                d.miniRight(band.right() - 2, band.y() + 4, crumb, 0xFF9CA4CB);
            }
            rightHdr = d;
        }
        // The header slides with its column.
        rightHdr.draw(g, fx, open, 0f, 1f, null);
        chevron(g, hs, r.rightToggle, false, rightInfo, mx, my, open);
    }

    void leftRail(GuiGraphics g, @Nullable Hotspots hs, SideRects r, int mx, int my, float dim,
            @Nullable Component emblemTip) {
        // A rail that has almost faded out is skipped, including its hotspots, so hidden tabs
        // cannot be clicked.
        if (dim <= 0.01f) {
            return;
        }
        RebirthState st = s.state();
        Draw.fill(g, r.leftHairX, r.railTop, r.leftHairX + 0.5f, r.railBottom, Palette.withAlpha(0xFF6E5A34, dim));
        Rect[] tabs = r.leftTabs;
        glyphTab(g, tabs[0], 1, mx, my, dim, FOCUS_RAIL.equals(st.focusKey)); // » open list
        iconTab(g, r, tabs[1], Sprites.Icon.SEARCH, mx, my, dim, true);          // search
        // the emblem doubles as the list-open tab: it is the rail's face.
        RaceFacts entry = s.selected();
        RebirthFamily fam = entry != null ? entry.family()
                : st.randomSelected ? RebirthFamily.DICE : null;
        tabFace(g, tabs[2], mx, my, dim);
        if (fam != null) {
            // the selected race's portrait (or the dice) on the emblem tab
            int ia = r.g ? 16 : 14, in = r.g ? 3 : 1;
            RacePortraits.draw(g, entry == null ? null : entry.id(), fam,
                    tabs[2].x() + in, tabs[2].y() + in, ia, dim);
        }
        if (hs != null) {
            hs.add(tabs[0].x(), tabs[0].y(), tabs[0].w(), tabs[0].h(), 4, LIST, listShow, null);
            hs.add(tabs[1].x(), tabs[1].y(), tabs[1].w(), tabs[1].h(), 4, SEARCH, searchTip, null);
            // emblem tab → open the list; the tooltip names the selection
            // when one is given
            hs.add(tabs[2].x(), tabs[2].y(), tabs[2].w(), tabs[2].h(), 4, LIST,
                    emblemTip != null ? emblemTip(emblemTip) : listShow, null);
        }
    }

    private Component emblemTipBuilt = Component.empty();

    private Component emblemTip(@Nullable Component name) {
        if (name == null) {
            return listShow;
        }
        // Compared by identity, so callers should pass the same Component instance each frame to
        // keep the concatenated tip cached.
        if (name != emblemTipFor) {
            emblemTipFor = name;
            // Flattens the name to plain text; the name's styling is lost in the tooltip.
            emblemTipBuilt = Component.literal(name.getString() + "\n" + listShow.getString());
        }
        return emblemTipBuilt;
    }

    @Nullable private Component emblemTipFor;

    void rightRail(GuiGraphics g, @Nullable Hotspots hs, SideRects r, boolean rightInfo, int mx, int my, float dim) {
        if (dim <= 0.01f) {
            return;
        }
        RebirthState st = s.state();
        Draw.fill(g, r.rightHairX, r.railTop, r.rightHairX + 0.5f, r.railBottom, Palette.withAlpha(0xFF6E5A34, dim));
        Rect left = r.rightTabs[0];
        glyphTab(g, left, -1, mx, my, dim, false);                              // « info panel
        if (hs != null) {
            hs.add(left.x(), left.y(), left.w(), left.h(), 4, INFO, rightInfo ? infoShow : roadShow, null);
        }
        if (rightInfo && r.rightTabs.length > 1) {
            // The paths tab works only for a concrete race: it is disabled with no selection or
            // with a random pick.
            boolean enabledLeft = !st.randomSelected && s.selected() != null;
            // Passing -1 as the mouse position stops a disabled tab from showing hover.
            iconTab(g, r, r.rightTabs[1], Sprites.Icon.TREE, enabledLeft ? mx : -1, enabledLeft ? my : -1, dim, enabledLeft);
            if ("pathsbtn".equals(st.focusKey)) {
                RebirthDraw.focusRing(g, r.rightTabs[1].x(), r.rightTabs[1].y(), r.rightTabs[1].w(), r.rightTabs[1].h());
            }
            if (enabledLeft && hs != null) {
                hs.add(r.rightTabs[1].x(), r.rightTabs[1].y(), r.rightTabs[1].w(), r.rightTabs[1].h(), 4, PATHS, pathsTip, null);
            }
        }
    }

    /** The tab's button plate; returns what {@link AstralSkin#iconButton} reports. */
    private float tabFace(GuiGraphics g, Rect r, int mx, int my, float dim) {
        return AstralSkin.iconButton(g, r.x(), r.y(), r.w(), r.h(),
                r.contains(mx, my), true, dim);
    }

    private void glyphTab(GuiGraphics g, Rect r, int dir, int mx, int my, float dim, boolean focused) {
        float ta = tabFace(g, r, mx, my, dim);
        AstralSkin.chevrons(g, r.x() + r.w() / 2f, r.y() + r.h() / 2f, r.w(), dir, ta, dim);
        if (focused) {
            RebirthDraw.focusRing(g, r.x(), r.y(), r.w(), r.h());
        }
    }

    private void iconTab(GuiGraphics g, SideRects r, Rect tab, Sprite icon, int mx, int my, float dim, boolean enabled) {
        tabFace(g, tab, mx, my, dim);
        // disabled icons are faint; hovered ones draw at full alpha.
        float da = dim * (enabled ? (tab.contains(mx, my) ? 1.0f : 0.75f) : 0.4f);
        if (r.g) {
            Draw.sprite(g, icon, tab.x() + 3, tab.y() + 3, 16, 16, da);
        } else {
            Draw.sprite(g, icon, tab.x() + 1, tab.y() + 1, 14, 14, da);
        }
    }

    boolean mouseClicked(SideRects r, boolean rightInfo, double mx, double my) {
        if (!r.present) {
            return false;
        }
        // When the list is open only the chevron toggles it; when it is closed, the list tab or
        // the emblem tab toggles it.
        if (r.leftOpen ? r.leftToggle.contains(mx, my) : r.leftTabs[0].contains(mx, my) || r.leftTabs[2].contains(mx, my)) {
            s.toggleList();                                    // closed: list tab or emblem; open: chevron
            return true;
        }
        // The search tab is live only while the list is collapsed; in that state it just focuses
        // the field.
        if (!r.leftOpen && r.leftTabs[1].contains(mx, my)) {
            s.focusSearch(true);
            return true;
        }
        if (r.rightOpen ? r.rightToggle.contains(mx, my) : r.rightTabs[0].contains(mx, my)) {
            s.toggleInfo();
            return true;
        }
        if (!r.rightOpen && rightInfo && r.rightTabs.length > 1 && r.rightTabs[1].contains(mx, my)) {
            // A click on a disabled paths tab is still consumed, so it does not pass through to
            // what lies underneath.
            if (!s.randomSelected() && s.selected() != null) {
                s.openPaths(null);
            }
            return true;
        }
        return false;
    }
}
