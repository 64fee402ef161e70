/*
 * Renders and drives a quests tab from a QuestModel snapshot, which is reloaded for the player on
 * init, on each showing and every tenth tick. It paints a scrollable chapter list and a column of
 * quest cards from that snapshot. Clicks, drags, wheel and keys become chapter selection, pin
 * toggles, card selection, double-click opening and a right-click popover. Hit testing uses the
 * card boxes recorded by the last renderCards call, so input always matches what was last drawn.
 * In the survival frame a chapter click slides the cards in as a sheet, and opening or closing it
 * requests a widget rebuild so the Back button appears or disappears.
 */
package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.compat.ftbquests.FtbQuestsCompat;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.menu.data.QuestData;
import com.chad.tensuragui.client.menu.layout.QuestsTabLayout;
import com.chad.tensuragui.client.menu.layout.TabFrame;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.menu.view.quests.QuestModel;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Gem;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Quests tab: a chapter list and the pinned/active quest cards, with a context popover per card.
 * In the survival skin the cards slide in as a sheet after a chapter is picked.
 */
public final class QuestsView implements MenuTabView, TabExtras {
    /**
     * Long.MIN_VALUE means no chapter is selected; being static, the choice outlives this instance
     * and carries over to the next one created.
     */
    private static long selectedChapter = Long.MIN_VALUE;
    /**
     * Same sentinel; set by a card click and read by the auto-pin button, by the rewards expansion
     * in renderCards and by card highlighting.
     */
    private static long selectedQuest = Long.MIN_VALUE;
    /**
     * Index of the first visible chapter row; each render pushes it through chapterBar and stores
     * the offset the bar accepts.
     */
    private static int chapterScroll;
    /**
     * Number of visible cards skipped from the top; changed only by the wheel and reset to 0 when
     * a chapter is picked.
     */
    private static int cardScroll;

    private MenuContext ctx;
    private TabFrame frame;
    private QuestsTabLayout L;
    /**
     * Replaced by refresh() in init, shown and every tenth tick.
     */
    private QuestModel.Model model = QuestModel.Model.NONE;
    /**
     * The track is set in init once the layout exists.
     */
    private final Scrollbar chapterBar = new Scrollbar(Rect.EMPTY);
    /**
     * Tick counter driving the periodic refresh in tick().
     */
    private int age;
    /**
     * Time and card id of the last left click, compared in mouseClicked to detect a double click
     * on the same card.
     */
    private long lastCardClickAt;
    private long lastCardClicked = Long.MIN_VALUE;
    /**
     * Survival-only state: whether the card sheet is showing, and when it opened, which sets the
     * slide-in progress in render.
     */
    private boolean sheetOpen;
    private long sheetOpenedAt;
    /**
     * Built in init; its entries act on cardPopQuest, which a right click on a card sets just
     * before opening it.
     */
    private Popover cardPop;
    private long cardPopQuest;
    /**
     * Rebuilt on every renderCards call and read by tooltipLines and mouseClicked, so it only
     * holds cards drawn in the latest frame.
     */
    private final List<CardBox> boxes = new ArrayList<>();
    /**
     * Cleared in shown() so the sage rewards notice is posted at most once per showing.
     */
    private boolean sagePosted;

    /**
     * One drawn card with its full rectangle and the 10x10 hit square of its pin gem.
     */
    private record CardBox(QuestModel.Card card, Rect r, Rect gem) {}

    /** Click probe helper for tests — a chapter row's center. */
    public double[] debugChapterCenter(int row) {
        Rect c = L.chapter(row);
        return new double[]{c.x() + c.w() / 2.0, c.y() + c.h() / 2.0};
    }

    /** Probe point on a card's pin gem, for tests. */
    public double[] debugPinGem(int index) {
        // Returns null until a render has filled boxes or when the index is past the drawn cards.
        if (index >= boxes.size()) return null;
        Rect gem = boxes.get(index).gem();
        return new double[]{gem.x() + gem.w() / 2.0, gem.y() + gem.h() / 2.0};
    }

    /** Probe point inside a card's body, for tests. */
    public double[] debugCardCenter(int index) {
        if (index >= boxes.size()) return null;
        Rect card = boxes.get(index).r();
        // A fixed offset from the card's top-left corner, 60 right and 6 down.
        return new double[]{card.x() + 60, card.y() + 6};
    }

    /** State line for tests: availability, counts, each card's title, pin and percent, and auto-pin. */
    public String debugState() {
        // Produces text like "available=true chapters=3 cards=2 [Kill slimes pinned 40%] [Gather
        // herbs 0%] autoPin=false".
        StringBuilder sb = new StringBuilder("available=" + model.available() + " chapters="
                + model.chapters().size() + " cards=" + model.cards().size());
        for (QuestModel.Card k : model.cards()) {
            sb.append(" [").append(k.title().getString()).append(k.pinned() ? " pinned" : "")
                    .append(' ').append(k.percent()).append("%]");
        }
        return sb.append(" autoPin=").append(model.autoPin()).toString();
    }

    @Override
    public void init(MenuContext ctx, Rect panel) {
        // ctx has to be stored before refresh(), which reads the player through it.
        this.ctx = ctx;
        this.frame = TabFrame.of(panel);
        this.L = new QuestsTabLayout(frame);
        refresh();
        // The scrollbar sits 7 px inside the chapter well's right edge, 5 px wide; with 8 rows at
        // a 14 px pitch the track is 8*14-3 = 109 px tall.
        chapterBar.setTrack(new Rect(L.chapterWell.right() - 7, L.chY0, 5,
                L.chRows * L.chPitch - 3));

        ctx.addWidget(new TButton(L.openBook, Component.translatable("tensura_gui.quests.open_book"),
                this::openBook).primary().icon(Sprites.Icon.BOOK)
                .enabled(this::notCarrying).tooltip(this::guardTooltip));
        // When the model reports auto-pin it stops tracking; otherwise it toggles the pin of the
        // selected quest, so the button is enabled only when that quest is among the current
        // cards.
        ctx.addWidget(new TButton(L.autoPin, Component.empty(), () -> {
            if (model.autoPin()) QuestModel.stopTracking();
            else QuestModel.togglePin(selectedQuest);
            ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.3f, 1.2f);
        }).label(this::autoPinLabel)
                .enabled(() -> model.autoPin() || model.cards().stream()
                        .anyMatch(k -> k.id() == selectedQuest))
                .tooltip(() -> List.of(Component.literal("Track a quest"),
                        Component.literal("Select a quest to follow it on your HUD. Tracking changes only when you choose it.")
                                .withStyle(ChatFormatting.GRAY))));
        // Whether map support is present is checked only here, so the button exists for the whole
        // life of this widget set.
        if (MenuActions.mapAvailable()) {
            ctx.addWidget(new TButton(L.worldMap, Component.translatable("tensura_gui.quests.world_map"),
                    MenuActions::openWorldMap).icon(Sprites.Icon.MAP).enabled(this::notCarrying)
                    .tooltip(this::guardTooltip));
        }
        // Widgets are fixed per init, so the Back button only exists if the sheet was already
        // open; that is why opening and closing the sheet call requestRebuild.
        if (frame.survival() && sheetOpen) {
            ctx.addWidget(new TButton(L.back, Component.translatable("tensura_gui.abilities.back"),
                    () -> { sheetOpen = false; ctx.requestRebuild(); }).icon(Sprites.Icon.BACK));
        }
        // Each entry's action reads cardPopQuest when it runs, not now, so the same popover serves
        // whichever card was right-clicked.
        List<Popover.Entry> rows = new ArrayList<>();
        rows.add(Popover.Entry.of(Sprites.Icon.BOOK, Component.translatable("tensura_gui.quests.open_in_book"),
                () -> openQuest(cardPopQuest)));
        rows.add(Popover.Entry.of(Sprites.Icon.PIN, Component.translatable("tensura_gui.quests.toggle_pin"),
                () -> pin(cardPopQuest)));
        // Enabled only while nothing is carried and the model reports the right-clicked quest as
        // claimable.
        rows.add(new Popover.Entry(Sprites.Icon.QUEST, Component.literal("Complete / claim rewards"),
                () -> notCarrying() && QuestModel.canClaim(cardPopQuest), () -> QuestModel.claim(cardPopQuest), null));
        // Enabled only with unclaimed rewards and no claims already queued by FtbQuestsCompat,
        // which stops a second claim-all while one is running.
        rows.add(new Popover.Entry(Sprites.Icon.QUEST, Component.literal("Claim all completed rewards"),
                () -> notCarrying() && model.unclaimedTotal() > 0
                        && FtbQuestsCompat.queuedClaims() == 0, QuestModel::claimAll,
                List.of(Component.literal("Claims currently completed rewards one quest at a time."))));
        cardPop = new Popover(rows, 16, 0);
    }

    @Override
    public void shown() { sagePosted = false; refresh(); }

    /**
     * Pre-increment means refreshes happen on ticks 10, 20, 30 and so on after age starts at 0.
     */
    @Override
    public void tick() { if (++age % 10 == 0) refresh(); }

    private void refresh() {
        model = QuestModel.load(ctx.player());
    }

    private boolean notCarrying() {
        LocalPlayer p = ctx.player();
        // A missing player counts as carrying, so every action guarded by this stays disabled.
        return p != null && p.containerMenu.getCarried().isEmpty();
    }

    private List<Component> guardTooltip() {
        // Null when nothing is carried, so guarded buttons then show no guard tooltip.
        return notCarrying() ? null : List.of(Component.translatable("tensura_gui.guard.carried"));
    }

    private Component autoPinLabel() {
        return Component.literal(model.autoPin() ? "Stop tracking" : "Track selected");
    }

    private void openBook() { QuestData.openBook(); }

    private void openQuest(long id) { QuestData.openQuest(id); }

    private void pin(long id) {
        // Toggles through QuestModel; the card's pinned state shows on screen after the next
        // refresh reloads the model.
        QuestModel.togglePin(id);
        ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.3f, 1.3f);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn and boxes keep their last contents while there is no player.
        if (ctx.player() == null) return;
        // In survival the chapter list is replaced by the sheet while it is open; other frames
        // always show both.
        if (!frame.survival() || !sheetOpen) renderChapters(g, mouseX, mouseY);
        if (!frame.survival()) renderCards(g, mouseX, mouseY);
        else if (sheetOpen) {
            // t eases from 0 to 1 over 140 units of Motion time; the sheet is shifted right by (1
            // - t) of its width, e.g. width 200 at t = 0.25 gives 150 px.
            float t = Motion.out(Motion.progress(sheetOpenedAt, 140));
            g.pose().pushPose();
            g.pose().translate(Math.round((1f - t) * L.sheet.w()), 0, 0);
            renderCards(g, mouseX, mouseY);
            g.pose().popPose();
        } else {
            // No cards are drawn while the sheet is closed, so last frame's boxes go too.
            boxes.clear();
        }
    }

    private void renderChapters(GuiGraphics g, int mouseX, int mouseY) {
        TabPaint.wellWithHeader(g, L.chapterWell, L.band,
                Component.translatable("tensura_gui.quests.chapters"), null);
        List<QuestModel.ChapterRow> rows = model.chapters();
        // Setting the offset and reading it back makes the static scroll value agree with what the
        // scrollbar accepts for the current row count.
        chapterBar.setContent(rows.size(), L.chRows);
        chapterBar.setOffset(chapterScroll);
        chapterScroll = chapterBar.offset();
        // With no quest data, or data but no chapters, a notice is drawn in the first row's place.
        if (!model.available()) {
            Rect r = L.chapter(0);
            TextStyles.clipped(g, Component.translatable("tensura_gui.quests.unavailable"),
                    r.x() + 4, r.y() + 4, r.w() - 8, Palette.muted(), true);
        } else if (rows.isEmpty()) {
            Rect r = L.chapter(0);
            TextStyles.clipped(g, Component.translatable("tensura_gui.quests.no_chapters"),
                    r.x() + 4, r.y() + 4, r.w() - 8, Palette.muted(), true);
        }
        // With no chapter selected, the fallback from summaryChapter is highlighted as selected,
        // and as hovered while the mouse is on it.
        QuestModel.ChapterRow summary = selectedChapter == Long.MIN_VALUE ? summaryChapter() : null;
        // Stops at whichever comes first: the layout's row count or the end of the list past the
        // scroll offset.
        for (int i = 0; i < L.chRows && chapterScroll + i < rows.size(); i++) {
            QuestModel.ChapterRow c = rows.get(chapterScroll + i);
            Rect r = L.chapter(i);
            boolean selected = c.id() == selectedChapter;
            boolean hovered = r.contains(mouseX, mouseY);
            if (selected) ListRow.paint(g, r, ListRow.State.SELECTED, false);
            else if (summary != null && c.id() == summary.id())
                ListRow.paint(g, r, hovered ? ListRow.State.HOVER : ListRow.State.SELECTED, false);
            else if (hovered) ListRow.paint(g, r, ListRow.State.HOVER, false);

            int ix = r.x() + L.chIconDx;
            int iy = r.y() + L.chIconDy;
            if (c.locked()) {
                // Locked icons are drawn grey at 40% alpha, and the colour is reset so later draws
                // are not tinted.
                g.setColor(0.45f, 0.45f, 0.45f, 0.4f);
                QuestModel.drawIcon(g, c.icon(), ix, iy, 16);
                g.setColor(1f, 1f, 1f, 1f);
            } else {
                QuestModel.drawIcon(g, c.icon(), ix, iy, 16);
            }
            TextStyles.clipped(g, TabPaint.plain(c.title()), r.x() + L.chTitleDx,
                    r.y() + L.chTitleDy, L.chTitleW,
                    c.locked() ? 0xFF5D6386 : 0xFFEFE6CF, true);
            // Fill fraction is percent / 100, e.g. 45 gives 0.45; finished chapters use the EVO
            // ramp.
            TabPaint.strip(g, r.x() + L.chBarDx, r.y() + L.chBarDy, L.chBarW, L.chBarH,
                    c.percent() / 100.0, c.done() ? Ramp.EVO.fill : Ramp.AP.fill, 0xFF05060F);
            // DONE wins over LOCKED, which wins over the percentage.
            String tag = c.done() ? "DONE" : c.locked() ? "LOCKED" : c.percent() + "%";
            int tagColor = c.done() ? 0xFF6EF0A0 : c.locked() ? 0xFF5D6386 : Palette.muted();
            // In the compact frame a locked row drops the LOCKED tag and keeps only the lock
            // glyph.
            if (!frame.compact() || !c.locked())
                TextStyles.miniRight(g, tag, L.chTagRight, r.y() + L.chTagDy, tagColor);
            if (c.locked())
                Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, r.x() + L.chLockDx, r.y() + L.chLockDy);
            // A gold dot marks chapters with rewards left to claim.
            if (c.unclaimed())
                Draw.disc(g, r.x() + L.chDotDx, r.y() + L.chDotDy, 1.8f, 0xFFE5BE5E);
        }
        chapterBar.paint(g, mouseX, mouseY);
    }

    /** Cards to show: all of them, or, with a chapter selected, that chapter's cards plus pinned ones. */
    private List<QuestModel.Card> visibleCards() {
        List<QuestModel.Card> out = new ArrayList<>();
        String chapterTitle = null;
        // Chapters are matched by id to find the title; if none matches, chapterTitle stays null
        // and every card is shown.
        if (selectedChapter != Long.MIN_VALUE)
            for (QuestModel.ChapterRow c : model.chapters())
                if (c.id() == selectedChapter) chapterTitle = c.title().getString();
        for (QuestModel.Card k : model.cards()) {
            // Cards are matched to the chapter by title text, not id, and pinned cards stay
            // visible whatever the chapter.
            if (chapterTitle != null && !k.pinned() && !k.chapter().getString().equals(chapterTitle)) continue;
            out.add(k);
        }
        return out;
    }

    /**
     * Picks the selected chapter, else the first that is neither done nor locked, else the first
     * chapter, else null when there are none.
     */
    private QuestModel.ChapterRow summaryChapter() {
        for (QuestModel.ChapterRow c : model.chapters())
            if (c.id() == selectedChapter) return c;
        for (QuestModel.ChapterRow c : model.chapters())
            if (!c.done() && !c.locked()) return c;
        return model.chapters().isEmpty() ? null : model.chapters().get(0);
    }

    private void renderCards(GuiGraphics g, int mouseX, int mouseY) {
        Rect nests = L.cardWell;
        TabPaint.wellWithHeader(g, nests, L.band,
                frame.survival() ? null : Component.translatable("tensura_gui.quests.pinned_active"),
                null);
        QuestModel.ChapterRow summary = summaryChapter();
        // In survival the sheet header shows the summary chapter's title beside the Back button.
        if (frame.survival() && summary != null)
            TextStyles.clipped(g, TabPaint.plain(summary.title()), L.back.right() + 6,
                    L.back.y() + 3, 200, 0xFFF0CC6E, true);

        // Cleared before drawing so hit tests never reach cards from an earlier frame or chapter.
        boxes.clear();
        List<QuestModel.Card> cards = visibleCards();
        // The notice is drawn over the empty list; the card loop below then draws nothing.
        if (cards.isEmpty()) {
            Rect empty = new Rect(L.cardX, L.cardY0, L.cardW, 40);
            Panels.sageBox(g, empty, null);
            TextStyles.sage(g, SageLine.Prefix.NOTICE.text(),
                    Component.translatable("tensura_gui.quests.empty"), empty.x() + 6, empty.y() + 6);
            TextStyles.draw(g, Component.translatable("tensura_gui.quests.empty2"),
                    empty.x() + 6, empty.y() + 18, 0xFFEFE6CF, false);
        }
        int y = L.cardY0;
        int skipped = 0;
        // Clipping keeps a card that straddles the bottom from painting past the card area.
        Draw.clip(g, nests.x() + 2, L.cardY0 - 1, nests.right() - 2, L.cardsBottom);
        for (int ci = 0; ci < cards.size(); ci++) {
            // The first cardScroll visible cards are skipped without drawing or recording boxes.
            if (skipped < cardScroll) { skipped++; continue; }
            QuestModel.Card k = cards.get(ci);
            boolean selected = k.id() == selectedQuest;
            int rewardsHeight = 0;
            // The rewards band is added only to the selected card, only when the layout gives it
            // height, and only if there is something to list.
            if (selected && L.cardRewardsH > 0 && (!k.rewardIcons().isEmpty() || !k.rewardTexts().isEmpty()))
                rewardsHeight = L.cardRewardsH;
            // Height grows with the task count, e.g. base 30, task row 10, 3 tasks and a 20 px
            // rewards band give 80.
            int cardHeight = L.cardBaseH + L.cardTaskH * k.tasks().size() + rewardsHeight;
            // A card starting at or below the bottom edge ends the loop; one starting above it is
            // drawn and clipped.
            if (y >= L.cardsBottom) break;
            Rect card = new Rect(L.cardX, y, L.cardW, cardHeight);
            // The mouseY check keeps the clipped part of a card below the visible area from
            // counting as hovered.
            boolean hovered = card.contains(mouseX, mouseY) && mouseY < L.cardsBottom;
            // A dark fill half a pixel larger on each side gives the card a thin border.
            Draw.fill(g, card.x() - 0.5f, card.y() - 0.5f, card.right() + 0.5f, card.bottom() + 0.5f, 0xFF05040C);
            Draw.fill(g, card, selected ? 0xFF141C45 : 0xFF0E1435);
            TabPaint.hairline(g, card.x(), card.y(), card.w(), card.h(),
                    selected || hovered ? Sprites.Menu.BOX_HAIRLINE_GOLD300 : Sprites.Menu.BOX_HAIRLINE_GOLD700);

            QuestModel.drawIcon(g, k.icon(), card.x() + L.cIconDx, card.y() + L.cIconDy, 16);
            int titleX = card.x() + L.cTitleDx;
            int pctHalf = TextStyles.width(Component.literal(k.percent() + "%"));
            // The title stops 6 px before the percent text, e.g. cPctRight 300, percent width 20
            // and titleX 40 leave 234 px.
            int titleW = L.cPctRight - pctHalf - 6 - titleX;
            Component title = TabPaint.plain(k.title());
            int titleWidth = Math.min(titleW, TextStyles.width(title));
            TextStyles.clipped(g, title, titleX, card.y() + L.cTitleDy, titleW, 0xFFF0CC6E, true);
            // The chapter name follows the title only if the layout allows it and at least 12 px
            // are left over.
            if (L.chapterInTitle && titleWidth + 12 < titleW)
                TextStyles.clipped(g, Component.literal("·  " + k.chapter().getString()),
                        titleX + titleWidth + 2, card.y() + L.cTitleDy, titleW - titleWidth - 2,
                        Palette.muted(), false);
            TextStyles.right(g, Component.literal(k.percent() + "%"), L.cPctRight, card.y() + L.cTitleDy,
                    0xFFE5BE5E, true);

            // Pin gem: clicking it toggles the card's pin.
            Rect gemHit = new Rect(card.x() + L.cGemDx - 5, card.y() + L.cGemDy - 5, 10, 10);
            Gem.RUBY.drawSeated(g, card.x() + L.cGemDx - 5, card.y() + L.cGemDy - 5, 6, k.pinned());
            if (gemHit.contains(mouseX, mouseY))
                Draw.outline(g, gemHit.x() + 1, gemHit.y() + 1, 8f, 8f, 0.5f, 0xFFFFF1BF);

            for (int ti = 0; ti < k.tasks().size(); ti++) {
                QuestModel.TaskLine t = k.tasks().get(ti);
                // Task rows stack below the title at the layout's task pitch.
                int ty = card.y() + L.cTaskDy + L.cardTaskH * ti;
                TextStyles.clipped(g, t.done() ? Component.literal("✔ ").append(TabPaint.plain(t.title()))
                                : TabPaint.plain(t.title()),
                        titleX, ty, card.x() + L.cBarDx - 6 - titleX,
                        t.done() ? 0xFF6EF0A0 : 0xFFEFE6CF, true);
                TabPaint.strip(g, card.x() + L.cBarDx, ty + 2, L.cBarW, 4,
                        (double) t.progress() / t.max(), t.done() ? Ramp.EVO.fill : Ramp.AP.fill, 0xFF05060F);
                TextStyles.right(g, Component.literal(Fmt.shortNum(t.progress()) + "/" + Fmt.shortNum(t.max())),
                        L.cCountRight, ty, Palette.muted(), false);
            }

            if (rewardsHeight > 0) {
                // The rewards band starts 2 px below the last task row.
                int ry = card.y() + L.cTaskDy + L.cardTaskH * k.tasks().size() + 2;
                TextStyles.draw(g, Component.translatable("tensura_gui.quests.rewards"),
                        card.x() + L.rewardsLabelDx, ry + 3, Palette.muted(), false);
                for (int ri = 0; ri < k.rewardIcons().size(); ri++)
                    QuestModel.drawIcon(g, k.rewardIcons().get(ri), card.x() + L.rewardIconsDx + 18 * ri, ry, 16);
                if (!k.rewardTexts().isEmpty()) {
                    // Reward texts are joined with a dot separator into a single clipped line.
                    StringBuilder rb = new StringBuilder();
                    for (Component rt : k.rewardTexts()) {
                        if (rb.length() > 0) rb.append("  ·  ");
                        rb.append(rt.getString());
                    }
                    // The text starts 4 px past the last icon, e.g. 3 icons put it 3*18+4 = 58 px
                    // after the icon start.
                    int textX = card.x() + L.rewardIconsDx + 18 * k.rewardIcons().size() + 4;
                    TextStyles.clipped(g, Component.literal(rb.toString()), textX, ry + 3,
                            card.right() - 6 - textX, 0xFFFB9D22, false);
                }
            }
            // The full card rectangle is stored even when clipped; hit tests then also require the
            // mouse to be above the card area's bottom.
            boxes.add(new CardBox(k, card, gemHit));
            y += cardHeight + L.cardGap;
        }
        Draw.unclip(g);

        // The summary strip needs both a summary chapter and a non-empty summary area from the
        // layout.
        if (summary != null && !L.summary.isEmpty()) {
            Rect s = L.summary;
            TabPaint.rule(g, s.x(), s.y(), s.w(), TabPaint.RULE, 1f);
            if (L.summaryBlock) {
                QuestModel.drawIcon(g, summary.icon(), s.x() + 4, s.y() + 5, 16);
                Component title = TabPaint.plain(summary.title());
                int sx = s.x() + 24;
                TextStyles.clipped(g, title, sx, s.y() + 5, 160, 0xFFEFE6CF, true);
                // The count follows the title's drawn width, capped at the same 160 px the title
                // is clipped to.
                int shown = Math.min(160, TextStyles.width(title));
                TextStyles.draw(g, Component.translatable("tensura_gui.quests.count",
                        summary.completed(), summary.quests()), sx + shown + 6, s.y() + 5, Palette.muted(), false);
                TabPaint.strip(g, sx, s.y() + 16, 200, 4, summary.percent() / 100.0,
                        summary.done() ? Ramp.EVO.fill : Ramp.AP.fill, 0xFF05060F);
                if (summary.toClaim() > 0)
                    TextStyles.right(g, Component.translatable("tensura_gui.quests.to_claim", summary.toClaim()),
                            s.right(), s.y() + 5, 0xFFE5BE5E, true);
                // The "next" line is drawn only when the chapter reports a non-empty next quest.
                if (!summary.next().getString().isEmpty())
                    TextStyles.clipped(g, Component.translatable("tensura_gui.quests.next",
                            TabPaint.plain(summary.next())), sx, s.y() + 25, s.w() - 30, Palette.muted(), false);
            } else {
                // Builds one line such as "Chapter  ·  3 / 10", plus the to-claim text when
                // rewards are waiting.
                String text = summary.title().getString() + "  ·  " + summary.completed() + " / " + summary.quests()
                        + (summary.toClaim() > 0 ? "  ·  " + Component.translatable("tensura_gui.quests.to_claim",
                        summary.toClaim()).getString() : "");
                // Trimmed with an ellipsis to fit 4 px inside the summary width.
                TextStyles.draw(g, TextStyles.ellipsize(text, s.w() - 4), s.x() + 2, s.y() + 5, Palette.muted(), false);
            }
        }
    }

    @Override
    public void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (cardPop != null) cardPop.render(g, mouseX, mouseY);
        // Tooltips are suppressed while the popover is open so they do not cover it.
        if (cardPop == null || !cardPop.isOpen()) TabPaint.tooltip(tooltipLines(mouseX, mouseY), mouseX, mouseY);
    }

    private List<Component> tooltipLines(int mx, int my) {
        // For each drawn card the gem is tested before the body, since the gem lies inside the
        // card; the first matching box wins.
        for (CardBox cb : boxes) {
            if (cb.gem().contains(mx, my))
                return List.of(Component.translatable(cb.card().pinned() ? "tensura_gui.quests.unpin" : "tensura_gui.quests.pin"));
            if (cb.r().contains(mx, my) && my < L.cardsBottom) {
                List<Component> out = new ArrayList<>();
                out.add(TabPaint.plain(cb.card().title()));
                out.add(TabPaint.plain(cb.card().chapter()).copy().withStyle(ChatFormatting.GRAY));
                out.add(Component.translatable("tensura_gui.quests.card_help").withStyle(ChatFormatting.DARK_GRAY));
                return out;
            }
        }
        // Chapter rows give tooltips only where they are drawn, matching the condition in render.
        if (!frame.survival() || !sheetOpen)
            for (int i = 0; i < L.chRows && chapterScroll + i < model.chapters().size(); i++)
                if (L.chapter(i).contains(mx, my)) {
                    QuestModel.ChapterRow c = model.chapters().get(chapterScroll + i);
                    List<Component> out = new ArrayList<>();
                    out.add(TabPaint.plain(c.title()));
                    out.add(Component.translatable("tensura_gui.quests.count", c.completed(), c.quests())
                            .withStyle(ChatFormatting.GRAY));
                    if (c.toClaim() > 0)
                        out.add(Component.translatable("tensura_gui.quests.to_claim", c.toClaim())
                                .withColor(0xE5BE5E));
                    if (c.locked())
                        out.add(Component.translatable("tensura_gui.quests.locked").withStyle(ChatFormatting.DARK_GRAY));
                    return out;
                }
        // Null when the mouse is over neither a card nor a chapter row.
        return null;
    }

    @Override
    public boolean capturesInput() { return cardPop != null && cardPop.isOpen(); }

    @Override
    public List<Rect> extraAreas() {
        // Reports the popover's bounds only while it is open.
        return cardPop != null && cardPop.isOpen() ? List.of(cardPop.bounds()) : List.of();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the popover is open it takes every click, including clicks that fall outside it.
        if (cardPop != null && cardPop.isOpen()) return cardPop.mouseClicked(mouseX, mouseY, button);
        // The scrollbar is tested before the rows so a click on its track never selects a chapter.
        if (chapterBar.mouseClicked(mouseX, mouseY, button)) { chapterScroll = chapterBar.offset(); return true; }
        if (!frame.survival() || !sheetOpen)
            for (int i = 0; i < L.chRows && chapterScroll + i < model.chapters().size(); i++)
                if (L.chapter(i).contains(mouseX, mouseY) && button == 0) {
                    QuestModel.ChapterRow c = model.chapters().get(chapterScroll + i);
                    // Outside survival a second click on the selected chapter clears the
                    // selection; in survival it keeps it and reopens the sheet.
                    selectedChapter = selectedChapter == c.id() && !frame.survival()
                            ? Long.MIN_VALUE : c.id();
                    cardScroll = 0;
                    // Opening the sheet stamps the animation start and rebuilds widgets so the
                    // Back button appears.
                    if (frame.survival()) { sheetOpen = true; sheetOpenedAt = Motion.now(); ctx.requestRebuild(); }
                    ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25f, 1.1f);
                    return true;
                }
        for (CardBox cb : boxes) {
            // Only a left click on the gem pins; other buttons on the gem fall through to the
            // card-body handling below.
            if (cb.gem().contains(mouseX, mouseY) && button == 0) { pin(cb.card().id()); return true; }
            if (cb.r().contains(mouseX, mouseY) && mouseY < L.cardsBottom) {
                if (button == 1) {
                    cardPopQuest = cb.card().id();
                    // The popover is opened at the cursor and given the GUI-scaled screen size.
                    cardPop.open((int) mouseX, (int) mouseY,
                            ctx.minecraft().getWindow().getGuiScaledWidth(),
                            ctx.minecraft().getWindow().getGuiScaledHeight());
                    return true;
                }
                long now = Motion.now();
                // A double click is a second click on the same card id within 300 Motion time
                // units, e.g. clicks at 1000 and 1200.
                boolean dbl = cb.card().id() == lastCardClicked && now - lastCardClickAt < 300;
                lastCardClicked = cb.card().id();
                lastCardClickAt = now;
                selectedQuest = cb.card().id();
                // Selection happens even while carrying; only the double-click open is blocked
                // then.
                if (dbl && notCarrying()) openQuest(cb.card().id());
                return true;
            }
        }
        // Clicks inside either well are consumed even when they hit nothing.
        return L.chapterWell.contains(mouseX, mouseY) || L.cardWell.contains(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // Only a drag already started on the scrollbar moves the chapter list.
        if (chapterBar.mouseDragged(mouseX, mouseY)) { chapterScroll = chapterBar.offset(); return true; }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        chapterBar.mouseReleased();
        // Always reports the release as handled, after ending any scrollbar drag.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // An open popover swallows the wheel so nothing scrolls beneath it.
        if (capturesInput()) return true;
        if (L.chapterWell.contains(mouseX, mouseY) && (!frame.survival() || !sheetOpen)) {
            // One chapter row per wheel step, and only while the chapter list is on screen.
            chapterBar.scroll(dy, 1); chapterScroll = chapterBar.offset(); return true;
        }
        if (L.cardWell.contains(mouseX, mouseY)) {
            // Wheel up lowers the offset; the result stays between 0 and the visible card count
            // minus 1, e.g. 5 cards at offset 4 stay at 4 on wheel down.
            cardScroll = Math.max(0, Math.min(Math.max(0, visibleCards().size() - 1),
                    cardScroll - (int) Math.signum(dy)));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // An open popover gets every key first.
        if (cardPop != null && cardPop.isOpen()) return cardPop.keyPressed(keyCode);
        // In survival, Escape closes an open sheet and rebuilds widgets to drop the Back button.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && frame.survival() && sheetOpen) {
            sheetOpen = false; ctx.requestRebuild(); return true;
        }
        return false;
    }

    @Override
    public void sage(SageLine line) {
        // The idle text switches to the empty variant only when quest data is present but has no
        // chapters.
        line.setIdle(Component.translatable(model.available() && model.chapters().isEmpty()
                ? "tensura_gui.sage.idle.quests_empty" : "tensura_gui.sage.idle.quests"));
        // Nothing is posted when quest data is missing or this showing has already posted.
        if (sagePosted || !model.available()) { line.clearContext(); return; }
        // Marked as posted even if no message follows, so rewards that appear later in the same
        // showing are not announced.
        sagePosted = true;
        if (model.unclaimedTotal() > 0)
            line.post(new SageLine.Message("rewards", SageLine.Priority.REWARDS, SageLine.Prefix.NOTICE,
                    Component.translatable("tensura_gui.sage.rewards", model.unclaimedTotal())));
        line.clearContext();
    }

    /** Whether the player has completed quests with rewards still to claim. */
    public static boolean unclaimedRewards(LocalPlayer player) {
        // Loads a fresh model on every call instead of reusing this view's snapshot.
        return QuestModel.load(player).unclaimedTotal() > 0;
    }

    private static Object unused() { return SpriteFamilies.class; }
}
