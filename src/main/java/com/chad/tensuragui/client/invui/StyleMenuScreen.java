/*
 * Menu screen that replaces the base UnifiedMenuScreen chrome with a style-specific navigation
 * rail. arrangeMenu builds a SurvivalLayout for the style, keeps its tab and action hits as
 * controls, moves them per style and asks StylePageLayout for a page layout that avoids them.
 * buildFrameWidgets then turns those controls into CodexButtons, so it depends on arrangeMenu
 * having run first. The same controls list feeds the JEI exclusion areas and the click-outside
 * test, and the inventory tab is handed to a separate styled screen.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.invui.layout.ProgressionFrame;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.chrome.CodexButton;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Full menu frame wearing the selected art and navigation style. */
public final class StyleMenuScreen extends UnifiedMenuScreen {

    private final Player owner;
    private final InvUiStyle style;
    private final boolean fromCreative;
    /**
     * Rebuilt on every arrangeMenu; renderBackground and buildFrameWidgets read it afterwards.
     */
    private SurvivalLayout navigation;
    /**
     * Empty until arrangeMenu runs, then replaced by an unmodifiable copy each time.
     */
    private List<Hit> controls = List.of();

    public StyleMenuScreen(Player player, MenuTab tab, InvUiStyle style,
                           boolean fromCreative) {
        super(player, tab);
        this.owner = player;
        this.style = style;
        this.fromCreative = fromCreative;
        replaceView(MenuTab.STATUS, new StyleStatusView());
    }

    @Override
    public InvUiStyle menuStyle() {
        return style;
    }

    public List<Hit> navigationControls() {
        return controls;
    }

    @Override
    protected MenuLayout arrangeMenu(int screenW, int screenH) {
        navigation = InvUi.survival(style);
        navigation.parts.bind(style, false);
        navigation.tabs = InvUi.tabs(owner, style, fromCreative);
        navigation.actions = InvUi.actions(owner, style, fromCreative);
        navigation.measure = TextStyles::width;
        navigation.arrange(screenW, screenH);
        ArrayList<Hit> out = new ArrayList<>();
        // Only TAB and ACTION hits are kept, each taken through screenHit into screen coordinates.
        for (int i = 0; i < navigation.hits.size(); i++) {
            Hit hit = navigation.screenHit(i);
            if (hit.kind() == Hit.Kind.TAB || hit.kind() == Hit.Kind.ACTION) out.add(hit);
        }
        // When the style can't be used at this size, tabs fall back to a column of 20x20 buttons
        // at x 1 from y 24, stepping 21, so tab 2 sits at y 66.
        if (!style.usable(screenW, screenH)) {
            out.clear();
            for (int i = 0; i < navigation.tabs.size(); i++) {
                out.add(new Hit(Hit.Kind.TAB, i, 1, 24 + i * 21, 20, 20));
            }
        } else if (out.stream().noneMatch(h -> h.kind() == Hit.Kind.TAB && h.index() == 0)) {
            Hit first = out.stream().filter(h -> h.kind() == Hit.Kind.TAB).findFirst()
                    .orElseThrow();
            out.add(new Hit(Hit.Kind.TAB, 0, 22, 22, first.w(), first.h()));
        }
        // CATALOGUE clamps a 354x236 block on screen, moves every control to x + 324, and gives
        // the page a 316-wide column from x.
        if (style == InvUiStyle.CATALOGUE && style.usable(screenW, screenH)) {
            int[] box = navigation.parts.box(LayoutParts.Part.MAIN);
            int x = Math.clamp(box[0] + 1 + navigation.parts.ox(LayoutParts.Part.MAIN),
                    0, screenW - 354);
            int y = Math.clamp(box[1] + 1 + navigation.parts.oy(LayoutParts.Part.MAIN),
                    0, screenH - 236);
            for (int i = 0; i < out.size(); i++) {
                Hit h = out.get(i);
                out.set(i, new Hit(h.kind(), h.index(), x + 324, h.y(), h.w(), h.h()));
            }
            controls = List.copyOf(out);
            return StylePageLayout.fitInside(screenW, screenH, controls,
                    new Rect(x, y, 316, screenH - y - 10));
        }
        Rect safeFrame = null;
        if (style == InvUiStyle.MAGIC_CIRCLE && style.usable(screenW, screenH)) {
            int[] box = navigation.parts.box(LayoutParts.Part.MAIN);
            // The circle's center is the MAIN box midpoint plus that part's offset.
            int ccx = (box[0] + box[2]) / 2 + navigation.parts.ox(LayoutParts.Part.MAIN);
            int ccy = (box[1] + box[3]) / 2 + navigation.parts.oy(LayoutParts.Part.MAIN);
            int sideClearance = (box[2] - box[0]) / 2 - 20;
            for (int i = 0; i < out.size(); i++) {
                Hit h = out.get(i);
                // Each control moves 12 pixels outward along the line from the center; one 30
                // pixels right of center gains 12 in x, and one exactly at the center stays put.
                double length = Math.hypot(h.cx() - ccx, h.cy() - ccy);
                if (length > 0) {
                    out.set(i, new Hit(h.kind(), h.index(),
                            (int) Math.round(h.x() + (h.cx() - ccx) * 12 / length),
                            (int) Math.round(h.y() + (h.cy() - ccy) * 12 / length),
                            h.w(), h.h()));
                }
            }
            // The safe frame is up to 332x260, centered on the circle and clamped on screen.
            int safeW = Math.min(332, screenW);
            int safeH = Math.min(260, screenH);
            safeFrame = new Rect(Math.clamp(ccx - safeW / 2, 0, screenW - safeW),
                    Math.clamp(ccy - safeH / 2, 0, screenH - safeH), safeW, safeH);
        }
        controls = List.copyOf(out);
        MenuLayout result = safeFrame == null
                ? StylePageLayout.fit(screenW, screenH, controls)
                : StylePageLayout.fitInside(screenW, screenH, controls, safeFrame);
        // If the chosen content area overlaps any control, both rail and page fall back to the
        // plain tab column and a default fit.
        if (controls.stream().anyMatch(hit -> overlaps(result.content(), hit))) {
            out.clear();
            for (int i = 0; i < navigation.tabs.size(); i++) {
                out.add(new Hit(Hit.Kind.TAB, i, 1, 24 + i * 21, 20, 20));
            }
            controls = List.copyOf(out);
            return StylePageLayout.fit(screenW, screenH, controls);
        }
        return result;
    }

    /**
     * Uses strict inequalities, so rectangles that only share an edge do not overlap.
     */
    private static boolean overlaps(Rect rect, Hit hit) {
        return rect.x() < hit.x() + hit.w() && rect.right() > hit.x()
                && rect.y() < hit.y() + hit.h() && rect.bottom() > hit.y();
    }

    @Override
    protected void buildFrameWidgets() {
        for (Hit slot : controls) {
            boolean tab = slot.kind() == Hit.Kind.TAB;
            // The hit's kind picks the list and its index picks the entry.
            SurvivalLayout.Entry entry = tab ? navigation.tabs.get(slot.index())
                    : navigation.actions.get(slot.index());
            // The button is highlighted when the current tab's strip slot matches; a click
            // switches tab or runs the entry's action, and the button is disabled while something
            // is being carried.
            addViewWidget(new CodexButton(new Rect(slot.x(), slot.y(), slot.w(), slot.h()),
                    entry.label(), (g, x, y, w, h, hot, focus, on) -> ProgressionFrame.control(
                    g, style, new Hit(slot.kind(), slot.index(), x, y, w, h), entry,
                    tab && tab().stripSlot() == slot.index(), hot),
                    b -> { if (tab) switchTab(MenuTab.inSlot(slot.index())); else entry.run().run(); })
                    .enabled(() -> !carrying()).tooltip(() -> List.of(entry.tip())));
        }
        // The close button is drawn through the same control art with index -1 and an empty entry
        // whose action does nothing.
        Rect close = layout().close();
        addViewWidget(new CodexButton(close, Component.translatable("tensura_gui.codex.close"),
                (g, x, y, w, h, hot, focus, on) -> ProgressionFrame.control(g, style,
                        new Hit(Hit.Kind.ACTION, -1, x, y, w, h),
                        new SurvivalLayout.Entry(Component.empty(), Sprites.Icon.CLOSE, () -> {
                        }), false, hot),
                b -> onClose()));
    }

    @Override
    public void switchTab(MenuTab target) {
        // Ignored for null or unavailable tabs and while something is being carried.
        if (target == null || !target.available() || carrying()) return;
        if (target == MenuTab.INVENTORY) {
            // The inventory gets its own styled screen, opened on the next client tick.
            minecraft.execute(() -> {
                // The screen-identity check keeps a screen opened before the tick from being
                // replaced.
                if (minecraft.screen == this) {
                    minecraft.setScreen(InvUi.screen(owner, target, style, fromCreative));
                }
            });
            return;
        }
        super.switchTab(target);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Order matters: veil, then frame background, then the page and view drawn on top.
        InvUiArt.veil(g, width, height, 0.42f, 0.66f);
        ProgressionFrame.background(g, style, width, height, navigation.parts,
                owner.experienceLevel);
        renderBg(g, partial, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        ProgressionFrame.page(g, style, layout().panel(), tab().title(), data().name);
        renderCurrentView(g, mouseX, mouseY, partial);
    }

    @Override
    public List<Rect> jeiExtraAreas() {
        List<Rect> rails = new ArrayList<>(super.jeiExtraAreas());
        // Each rail control is added so JEI keeps its overlays off them.
        for (Hit control : controls) rails.add(new Rect(control.x(), control.y(), control.w(), control.h()));
        return rails;
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft,
                                        int guiTop, int button) {
        // The rail lies outside the panel, so clicks on any control must not count as outside.
        for (Hit control : controls) {
            if (control.contains(mouseX, mouseY)) return false;
        }
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, button);
    }
}
