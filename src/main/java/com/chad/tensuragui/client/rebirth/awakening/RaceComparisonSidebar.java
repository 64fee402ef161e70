/*
 * Shows a modal comparison of two races in side-by-side cards. The left race is fixed, and the
 * right race is either displayed or chosen through a search picker. All persistent settings live
 * in the session's shared comparison state: open and picking flags, query, race ids, section,
 * scroll offsets and selected index. The filtered result list and the measured row document are
 * cached and rebuilt only when a string key of their inputs changes. init must run before any
 * other call, because the session, state, layout and search field are unset until then. Rendering
 * slides the cards in by animation progress, and input handlers consume every event while open but
 * act only once the opening animation is nearly done.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.awakening.RaceComparisonSkin.Measured;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SearchIndex.Match;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.widget.SearchField;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class RaceComparisonSidebar {
    private RebirthSession session;
    private RaceComparisonState state;
    private RaceComparisonLayout layout;
    private SearchField search;
    /**
     * Empty until the first rebuild, so a frame drawn before any rebuild shows no results or rows.
     */
    private List<RaceFacts> results = List.of();
    private List<Measured> rows = List.of();
    /**
     * Cache keys for results() and document(). A built key always contains "|" separators and so
     * never equals "", which makes clearing a key to "" force a rebuild on next use.
     */
    private String resultKey = "", documentKey = "";
    /**
     * Sum of all measured row heights; it bounds the document scroll offset.
     */
    private int totalHeight;

    /**
     * Rebinds to the session's comparison state, so the query and scroll positions carry over
     * between openings. The layout is recomputed from the current screen size.
     */
    public void init(RebirthSession current) {
        session = current;
        state = current.state().comparison;
        layout = RaceComparisonLayout.of(current.width(), current.height());
        search = new SearchField(layout.search(), RaceComparisonModel.tr("search"));
        search.setValue(state.query);
        // Typing writes the query back into the state and drops the result cache so the filter
        // reruns.
        search.setResponder(value -> { state.query(value); resultKey = ""; });
        search.setFocused(state.open && state.picking);
        resultKey = "";
        documentKey = "";
    }

    public boolean active() { return state != null && state.open; }
    /**
     * Stays true through the closing animation until the phase falls to the same 0.004 cutoff that
     * renderContent uses to skip drawing.
     */
    public boolean showing() { return state != null && (state.open || state.phase(session.now(), Ui.reducedMotion()) > 0.004F); }
    public boolean focused() { return active() && state.picking && search.isFocused(); }
    public boolean restoreFocus() { return state.restoreSearchFocus; }
    /**
     * A null race is ignored. Both caches are cleared because the ids and picking mode may have
     * changed, and the session is told whether the search now holds keyboard focus.
     */
    public void open(RaceFacts right, boolean picker) {
        if (right == null) return;
        state.open(right.id(), session.now(), picker, Ui.reducedMotion());
        search.setFocused(state.picking);
        resultKey = "";
        documentKey = "";
        session.focusSearch(focused());
    }

    public void close() {
        state.close(session.now(), Ui.reducedMotion());
        search.setFocused(false);
        session.focusSearch(false);
    }

    private RaceFacts left() { return session.catalog().byId(state.leftId); }
    private RaceFacts right() { return session.catalog().byId(state.rightId); }

    /**
     * Merges pool races first and locked races second. putIfAbsent keeps the pool entry when an id
     * appears in both, and LinkedHashMap keeps that order before sorting. The left race is
     * excluded, and ties on case-insensitive name fall back to id.
     */
    private void results() {
        String key = state.query + "|" + state.leftId + "|" + session.catalog().graphs().builtCount();
        if (key.equals(resultKey)) return;
        resultKey = key;
        Map<String, RaceFacts> hits = new LinkedHashMap<>();
        for (RaceFacts facts : session.catalog().pool()) hits.put(facts.id(), facts);
        for (RaceFacts facts : session.catalog().locked()) hits.putIfAbsent(facts.id(), facts);
        results = hits.values().stream()
                .filter(candidate -> !candidate.id().equals(state.leftId) && session.catalog().search().match(candidate, state.query).ok())
                .sorted(Comparator.comparing(RaceFacts::name, String.CASE_INSENSITIVE_ORDER).thenComparing(RaceFacts::id))
                .toList();
        // Keeps the selection inside the new list, e.g. index 7 with 3 results becomes 2, and with
        // no results it becomes 0.
        state.resultIndex = Math.clamp(state.resultIndex, 0, Math.max(0, results.size() - 1));
        // With 5 visible rows and 12 results the scroll may reach 7. With fewer results than rows
        // the max is 0.
        state.resultScroll = Math.clamp(state.resultScroll, 0, Math.max(0, results.size() - layout.resultRows()));
    }

    /**
     * The key covers everything that changes row content or wrapped heights: ids, section,
     * differences mode, body width, font choice, mask scale and graph build count.
     */
    private void document() {
        String key = state.leftId + "|" + state.rightId + "|" + state.section + "|" + state.differences
                + "|" + layout.leftBody().w() + "|" + UiFonts.choice() + "|" + MaskTextures.scale()
                + "|" + session.catalog().graphs().builtCount();
        if (key.equals(documentKey)) return;
        documentKey = key;
        ArrayList<Measured> measured = new ArrayList<>();
        int top = 0;
        for (RaceComparisonModel.Row row : RaceComparisonModel.rows(session, left(), right(), state.section, state.differences)) {
            // Each row is measured at the narrower body width, so both cards share one top offset
            // per row and stay aligned.
            Measured cell = RaceComparisonSkin.measure(row, Math.min(layout.leftBody().w(), layout.rightBody().w()), top);
            measured.add(cell);
            top += cell.height();
        }
        rows = List.copyOf(measured);
        totalHeight = top;
        // E.g. totalHeight 500 and body height 200 allow scroll 0..300; content shorter than the
        // body pins scroll at 0.
        state.scroll = Math.clamp(state.scroll, 0, Math.max(0, totalHeight - layout.leftBody().h()));
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        // The font face is popped in finally so an exception while drawing cannot leave it pushed.
        TextStyles.pushFace(UiFonts.body());
        try { renderContent(graphics, mouseX, mouseY); } finally { TextStyles.popFace(); }
    }

    private void renderContent(GuiGraphics graphics, int mouseX, int mouseY) {
        float progress = state.phase(session.now(), Ui.reducedMotion());
        if (progress < .004F) return;
        document();
        // The result list is only needed while the right card shows the picker.
        if (state.picking) results();
        // Hover and tooltips are enabled only when fully open and at least 98% through the
        // animation.
        boolean interactive = state.open && progress > .98F;
        // At progress 0 the left card is offset by 35% of the space to its right, e.g. (400 - 180)
        // * .35 = 77 px. The right card starts 12 px past the screen edge. Both offsets reach 0 at
        // progress 1.
        int leftShift = Math.round((1 - progress) * (session.width() - layout.left().right()) * .35F);
        int rightShift = Math.round((1 - progress) * (session.width() - layout.right().x() + 12));
        graphics.pose().pushPose();
        try { graphics.pose().translate(leftShift, 0, 0); card(graphics, layout.left(), layout.leftBody(), false, mouseX, mouseY, progress, interactive); }
        finally { graphics.pose().popPose(); }
        graphics.pose().pushPose();
        try { graphics.pose().translate(rightShift, 0, 0); card(graphics, layout.right(), layout.rightBody(), true, mouseX, mouseY, progress, interactive); }
        finally { graphics.pose().popPose(); }
        Rect close = layout.close();
        RaceComparisonSkin.button(graphics, close, RaceComparisonModel.tr("close"), true, interactive && close.contains(mouseX, mouseY), false, progress);
        Rect change = layout.change();
        RaceComparisonSkin.button(graphics, change, RaceComparisonModel.tr(state.picking ? "searching" : "change"), !state.picking, interactive && change.contains(mouseX, mouseY), false, progress);
        Rect highlight = layout.differences();
        RaceComparisonSkin.button(graphics, highlight, RaceComparisonModel.tr("differences"), right() != null, interactive && highlight.contains(mouseX, mouseY), state.differences, progress);
        // The title is drawn only when the differences button sits more than 130 px right, leaving
        // room for it between the left edge and the button.
        if (layout.differences().x() > 130) RaceComparisonSkin.text(graphics, RaceComparisonModel.tr("title"), new Rect(layout.left().x(), close.y() + 4, layout.differences().x() - layout.left().x() - 8, 14), 12, 0xFFF4F1E8, progress);
        RaceComparisonSkin.text(graphics, RaceComparisonModel.tr("hint"), layout.footer(), 9, 0xFFA9B7CC, progress);
        if (interactive) {
            // The name tooltip hit area is a 40 px tall band inset from each card's header. The
            // right card is skipped while it shows the picker.
            for (boolean candidateRight : new boolean[]{false, true}) {
                if (candidateRight && state.picking) continue;
                Rect side = candidateRight ? layout.right() : layout.left();
                RaceFacts facts = candidateRight ? right() : left();
                if (facts != null && new Rect(side.x() + 40, side.y() + 20, side.w() - 48, 40).contains(mouseX, mouseY)) ThemedTooltip.defer(List.of(facts.displayName(), facts.modName()), mouseX, mouseY);
            }
        }
        // Skill tooltips appear only while shift is held.
        if (interactive && session.shiftDown()) tooltip(graphics, mouseX, mouseY);
    }

    private void card(GuiGraphics graphics, Rect side, Rect body, boolean rightSide, int mouseX, int mouseY, float progress, boolean interactive) {
        RaceComparisonSkin.pane(graphics, side, progress);
        // In picker mode the right card draws the search box and results in place of the race,
        // then returns early.
        if (rightSide && state.picking) {
            RaceComparisonSkin.text(graphics, RaceComparisonModel.tr("find_race"), new Rect(side.x() + 8, side.y() + 8, side.w() - 16, 16), 12, 0xFFF4F1E8, progress);
            search.setAlpha(progress);
            search.render(graphics, interactive ? mouseX : -1, interactive ? mouseY : -1, 0);
            RaceComparisonSkin.text(graphics, RaceComparisonModel.tr("results", results.size()), new Rect(side.x() + 8, side.y() + 68, side.w() - 16, 14), 10, 0xFFA9B7CC, progress);
            Draw.clip(graphics, body.x(), body.y(), body.right(), body.bottom());
            try {
                if (results.isEmpty()) RaceComparisonSkin.text(graphics, RaceComparisonModel.tr("no_results"), body.inset(4), 11, 0xFFA9B7CC, progress);
                // Draws a window of resultRows entries starting at resultScroll, stopping at the
                // end of the list.
                for (int i = 0; i < layout.resultRows(); i++) {
                    int index = state.resultScroll + i;
                    if (index >= results.size()) break;
                    RaceFacts facts = results.get(index);
                    Rect row = layout.result(i);
                    Match match = session.catalog().search().match(facts, state.query);
                    // The subtitle names why the race matched (skill, roll or form), or falls back
                    // to the mod name.
                    Component detail = match.reason() == Match.Reason.SKILL ? RaceComparisonModel.tr("skill_match") : match.reason() == Match.Reason.ROLL ? RaceComparisonModel.tr("roll_match") : match.reason() == Match.Reason.FORM ? RaceComparisonModel.tr("form_match", match.formName()) : facts.modName();
                    // A row is highlighted when hovered or when it is the keyboard selection.
                    RaceComparisonSkin.result(graphics, row, facts, detail, interactive && (row.contains(mouseX, mouseY) || index == state.resultIndex), progress);
                }
            } finally { Draw.unclip(graphics); }
            // The scrollbar works in pixels using 34 px per result, the same row height used to
            // map clicks in mouseClicked.
            RaceComparisonSkin.scrollbar(graphics, body, state.resultScroll * 34, results.size() * 34, progress);
            return;
        }
        RaceComparisonSkin.header(graphics, side, !rightSide ? left() : right(), !rightSide, progress);
        for (int tab = 0; tab < 3; tab++) {
            Rect tabRect = layout.tab(rightSide, tab);
            RaceComparisonSkin.button(graphics, tabRect, RunicSkin.tr(new String[]{"tab_skills", "tab_body", "tab_evolution"}[tab]), true, interactive && tabRect.contains(mouseX, mouseY), state.section == tab, progress);
        }
        Draw.clip(graphics, body.x(), body.y(), body.right(), body.bottom());
        try {
            for (Measured cell : rows) {
                // A row's screen position is body top plus its document offset minus scroll. Rows
                // fully outside the body are skipped.
                Rect row = new Rect(body.x(), body.y() + cell.top() - state.scroll, body.w(), cell.height());
                if (row.bottom() <= body.y() || row.y() >= body.bottom()) continue;
                // Differing rows are marked only when a right race exists.
                RaceComparisonSkin.cell(graphics, cell, row, rightSide, right() != null && !cell.row().same(), progress);
            }
        } finally { Draw.unclip(graphics); }
        RaceComparisonSkin.scrollbar(graphics, body, state.scroll, totalHeight, progress);
    }

    /**
     * Shows the skill tooltip of the first row under the cursor whose cell carries a skill, then
     * stops.
     */
    private void tooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        for (boolean rightSide : new boolean[]{false, true}) {
            if (rightSide && state.picking) continue;
            Rect body = rightSide ? layout.rightBody() : layout.leftBody();
            if (!body.contains(mouseX, mouseY)) continue;
            for (Measured cell : rows) {
                Rect row = new Rect(body.x(), body.y() + cell.top() - state.scroll, body.w(), cell.height());
                RaceComparisonModel.Cell hit = rightSide ? cell.row().right() : cell.row().left();
                if (row.contains(mouseX, mouseY) && hit != null && hit.skill() != null) {
                    RunicSkin.skillTooltip(graphics, session, hit.skill(), hit.provenance(), rightSide ? right() : left(), row);
                    return;
                }
            }
        }
    }

    /**
     * An out-of-range index, e.g. a click below the last result, is ignored. A form match jumps to
     * section 2, which is the evolution tab.
     */
    private void select(int index) {
        if (index < 0 || index >= results.size()) return;
        RaceFacts facts = results.get(index);
        state.resultIndex = index;
        var match = session.catalog().search().match(facts, state.query);
        if (match.reason() == Match.Reason.FORM) state.section = 2;
        state.pick(facts.id());
        search.setFocused(false);
        session.focusSearch(false);
        // The right race changed, so the document must be rebuilt.
        documentKey = "";
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active()) return false;
        // While open, clicks are swallowed. A non-primary button or a click during the animation
        // does nothing else.
        if (button != 0 || state.phase(session.now(), Ui.reducedMotion()) < .98F) return true;
        if (layout.close().contains(mouseX, mouseY)) { close(); return true; }
        if (layout.change().contains(mouseX, mouseY) && !state.picking) { state.picking = true; search.setFocused(true); session.focusSearch(true); return true; }
        if (layout.differences().contains(mouseX, mouseY) && right() != null) { state.differences = !state.differences; state.scroll = 0; documentKey = ""; return true; }
        if (state.picking) {
            // A click anywhere in picker mode moves focus to the search box only when it lands on
            // it.
            search.setFocused(layout.search().contains(mouseX, mouseY));
            session.focusSearch(focused());
            if (search.isFocused()) { search.mouseClicked(mouseX, mouseY, button); return true; }
            // Results are refreshed first so the index matches the current query. E.g.
            // resultScroll 4 and a click 75 px below the body top give 75 / 34 = 2, so index 6 is
            // selected.
            if (layout.rightBody().contains(mouseX, mouseY)) { results(); select(state.resultScroll + (int) (mouseY - layout.rightBody().y()) / 34); return true; }
        }
        // Right-card tabs are ignored while the picker covers them. Changing section resets scroll
        // and invalidates the document.
        for (boolean rightSide : new boolean[]{false, true}) for (int tab = 0; tab < 3; tab++) if ((!rightSide || !state.picking) && layout.tab(rightSide, tab).contains(mouseX, mouseY)) { state.section = tab; state.scroll = 0; documentKey = ""; return true; }
        // Clicks that hit nothing are still consumed so they don't reach the screen behind.
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active()) return false;
        // Escape clears a non-empty focused query first; a second Escape closes the panel.
        if (keyCode == InputConstants.KEY_ESCAPE) { if (focused() && !search.getValue().isEmpty()) search.escape(); else close(); return true; }
        if (keyCode == InputConstants.KEY_F && (modifiers & InputConstants.MOD_CONTROL) != 0) { state.picking = true; search.setFocused(true); session.focusSearch(true); return true; }
        if (state.picking) {
            results();
            if (keyCode == InputConstants.KEY_UP || keyCode == InputConstants.KEY_DOWN) {
                // Moves the selection by one, clamped to the list.
                state.resultIndex = Math.clamp(state.resultIndex + (keyCode == InputConstants.KEY_UP ? -1 : 1), 0, Math.max(0, results.size() - 1));
                // Scrolls just enough to keep the selection visible. E.g. 5 rows, index 6, scroll
                // 0 gives clamp(2, 0, max), so scroll 2 shows rows 2..6. Moving up to index 1 with
                // scroll 2 gives scroll 1.
                state.resultScroll = Math.clamp(state.resultIndex - layout.resultRows() + 1, Math.min(state.resultIndex, state.resultScroll), Math.max(0, results.size() - layout.resultRows()));
                return true;
            }
            if (keyCode == InputConstants.KEY_ENTER || keyCode == InputConstants.KEY_KP_ENTER) { select(state.resultIndex); return true; }
            // Other keys reach the search box only when it is focused, but they are consumed
            // either way.
            if (focused()) search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Left and right cycle the three sections with wrap-around, e.g. Left from section 0 goes
        // to 2.
        if (keyCode == InputConstants.KEY_LEFT || keyCode == InputConstants.KEY_RIGHT) { state.section = Math.floorMod(state.section + (keyCode == InputConstants.KEY_LEFT ? -1 : 1), 3); state.scroll = 0; documentKey=""; return true; }
        // Up passes +39, which scroll() subtracts, moving the view 39 px toward the top.
        if (keyCode == InputConstants.KEY_UP || keyCode == InputConstants.KEY_DOWN) scroll(keyCode == InputConstants.KEY_UP ? 39 : -39);
        return true;
    }

    public boolean charTyped(char character, int modifiers) { if (!active()) return false; if (focused()) search.charTyped(character, modifiers); return true; }
    /**
     * A positive delta moves toward the top, clamped to the same range document() uses.
     */
    private void scroll(double delta) { state.scroll = Math.clamp(state.scroll - (int) delta, 0, Math.max(0, totalHeight - layout.leftBody().h())); }
    /**
     * Over the picker list each wheel unit moves three results. Over either race body it moves 39
     * px of document.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) { if (!active()) return false; if (state.picking && layout.rightBody().contains(mouseX, mouseY)) state.resultScroll = Math.clamp(state.resultScroll - (int) (amount * 3), 0, Math.max(0, results.size() - layout.resultRows())); else if (layout.leftBody().contains(mouseX, mouseY) || (!state.picking && layout.rightBody().contains(mouseX, mouseY))) scroll(amount * 39); return true; }
    public boolean mouseDragged(double mouseX,double mouseY,int button,double deltaX,double deltaY){ if(!active())return false; if(focused())search.mouseDragged(mouseX,mouseY,button,deltaX,deltaY); return true; }
    /**
     * Release is forwarded to the search box whether or not it is focused.
     */
    public boolean mouseReleased(double mouseX,double mouseY,int button){ if(!active())return false; search.mouseReleased(mouseX,mouseY,button); return true; }
}
