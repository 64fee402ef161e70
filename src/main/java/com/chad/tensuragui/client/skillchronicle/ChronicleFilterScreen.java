/*
 * A picker screen drawn over its parent lets the user choose one string from a fixed list. Typing
 * in the search field keeps the values whose display label contains the query, ignoring case, and
 * shows them nine per page as buttons. Clicking a button passes its value to the callback and
 * reopens the parent. All drawing happens on the 960×540 reference canvas, scaled and centred on
 * the real window. Mouse positions are converted into canvas units before the widgets get them.
 * `init` must create the navigation buttons before `updateChoices` runs, because it sets their
 * active flags.
 */
package com.chad.tensuragui.client.skillchronicle;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.SceneType;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.widget.ReferenceControl;
import com.chad.tensuragui.client.ui.widget.ReferenceSkin;
import com.chad.tensuragui.client.ui.widget.SearchField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class ChronicleFilterScreen extends Screen {
    private final Screen parent;
    /**
     * List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
     * reach the filter; it throws on null elements.
     */
    private final List<String> values;
    private final String current;
    private final Consumer<String> choose;
    /**
     * Only the current page's buttons are kept here, so updateChoices can remove exactly these and
     * leave the search field and navigation buttons in place.
     */
    private final List<ReferenceControl> choices = new ArrayList<>();
    private SkillChronicleLayout canvas;
    private SearchField input;
    private ReferenceControl previous;
    private ReferenceControl next;
    /**
     * The query and page survive re-initialisation on resize, because init feeds them back into
     * the new widgets.
     */
    private String query = "";
    private int page;
    private int pages = 1;

    ChronicleFilterScreen(Screen parent, String title, List<String> options, String current, Consumer<String> choose) {
        super(Component.literal(title));
        this.parent = parent;
        this.values = List.copyOf(options);
        this.current = current;
        this.choose = choose;
    }

    @Override
    protected void init() {
        canvas = SkillChronicleLayout.fit(width, height);
        // init can run again on resize, so the list is emptied first and updateChoices never tries
        // to remove widgets from an earlier layout.
        choices.clear();
        input = addRenderableWidget(new SearchField(SkillChronicleLayout.CHOICE_SEARCH,
                Component.literal(ReferenceSkin.tr("search_choices")), SearchField.Style.REFERENCE));
        input.setMaxLength(100);
        input.setValue(query);
        // The responder is attached after the saved query is restored, so restoring it on re-init
        // keeps the current page.
        input.setResponder(value -> {
            query = value;
            // A new query changes the filtered set, so paging restarts at the first page.
            page = 0;
            updateChoices();
        });
        previous = button(new Rect(321, 432, 68, 23), ReferenceSkin.tr("previous"), () -> {
            // The page may briefly go out of range here; updateChoices clamps it.
            page--;
            updateChoices();
        });
        next = button(new Rect(397, 432, 68, 23), ReferenceSkin.tr("next"), () -> {
            page++;
            updateChoices();
        });
        button(new Rect(569, 432, 70, 23), ReferenceSkin.tr("back"), this::onClose);
        updateChoices();
        setInitialFocus(input);
    }

    /**
     * Action buttons report "not selected" through their supplier, so they never show a chosen
     * state.
     */
    private ReferenceControl button(Rect rect, String label, Runnable click) {
        return addRenderableWidget(new ReferenceControl(rect, Component.literal(label), "",
                ReferenceControl.Kind.ACTION, () -> false, click));
    }

    private void updateChoices() {
        for (ReferenceControl choice : choices) {
            removeWidget(choice);
        }
        choices.clear();
        // Locale.ROOT keeps case folding independent of the user's locale. An empty needle matches
        // every value.
        String needle = query.toLowerCase(Locale.ROOT);
        List<String> filtered = values.stream()
                .filter(value -> SkillChronicleScreen.choiceLabel(value).toLowerCase(Locale.ROOT).contains(needle))
                .toList();
        int pageSize = 9;
        // Ceiling division: 19 matches give (19 + 8) / 9 = 3 pages, and 0 matches still give 1
        // page, so the counter reads "1 / 1".
        pages = Math.max(1, (filtered.size() + pageSize - 1) / pageSize);
        // The clamp repairs a page pushed out of range by the buttons, by scrolling, or by a
        // filter that shrank the list.
        page = Math.clamp(page, 0, pages - 1);
        // Page 2 with 19 matches covers indices 18 up to, but not including, min(19, 27), so it
        // holds a single row.
        for (int index = page * pageSize; index < Math.min(filtered.size(), (page + 1) * pageSize); index++) {
            String value = filtered.get(index);
            // Each row sits 28 units below the one before. The ninth row starts at 170 + 8 × 28 =
            // 394 and ends before the navigation row at 432.
            ReferenceControl button = new ReferenceControl(new Rect(321, 170 + (index - page * pageSize) * 28, 318, 25),
                    Component.literal(SkillChronicleScreen.choiceLabel(value)), "", ReferenceControl.Kind.MODE,
                    () -> value.equals(current), () -> {
                // The value is passed on before the parent is reopened, so the parent sees the
                // choice when it comes back.
                choose.accept(value);
                minecraft.setScreen(parent);
            });
            choices.add(addRenderableWidget(button));
        }
        previous.active = page > 0;
        next.active = page + 1 < pages;
    }

    /**
     * This is left empty because render paints the parent screen and a veil as the backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The parent is drawn with raw window coordinates, before any canvas transform is applied.
        parent.render(graphics, mouseX, mouseY, partialTick);
        ReferenceSkin.veil(graphics, width, height);
        canvas = SkillChronicleLayout.fit(width, height);
        int localMouseX = (int) canvas.localX(mouseX);
        int localMouseY = (int) canvas.localY(mouseY);
        // Flushing before the transform changes keeps the parent's batched geometry out of the
        // scaled pass.
        graphics.flush();
        graphics.pose().pushPose();
        try {
            // Translating and then scaling maps canvas point p to window position canvas.x + p ×
            // scale.
            graphics.pose().translate(canvas.x(), canvas.y(), 0.0F);
            graphics.pose().scale(canvas.scale(), canvas.scale(), 1.0F);
            SmoothText.run(graphics, () -> {
                ReferenceSkin.panel(graphics, SkillChronicleLayout.FILTER_PANEL, 1.0F);
                ReferenceSkin.text(graphics, title.getString(), 321.0F, 98.0F, 280.0F, 16.0F,
                        SceneType.Face.TITLE, -724504);
                ReferenceSkin.text(graphics, (page + 1) + " / " + pages, 590.0F, 108.0F, 50.0F, 6.0F,
                        SceneType.Face.LABEL, -5654580);
                if (choices.isEmpty()) {
                    ReferenceSkin.text(graphics, ReferenceSkin.tr("empty_short"), 329.0F, 181.0F, 290.0F, 7.0F,
                            SceneType.Face.BODY, -5654580);
                }
                // Widgets receive canvas-space mouse coordinates, so hover tests match the
                // transformed drawing.
                super.render(graphics, localMouseX, localMouseY, partialTick);
            });
        } finally {
            // The finally block flushes and pops even if drawing throws, which keeps the pose
            // stack balanced.
            graphics.flush();
            graphics.pose().popPose();
        }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(canvas.localX(mouseX), canvas.localY(mouseY), button);
    }

    @Override public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(canvas.localX(mouseX), canvas.localY(mouseY));
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(canvas.localX(mouseX), canvas.localY(mouseY), button);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are only divided by the scale; the offset cancels out in a difference.
        return super.mouseDragged(canvas.localX(mouseX), canvas.localY(mouseY), button,
                dragX / canvas.scale(), dragY / canvas.scale());
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling turns pages only over the panel. Scrolling down (negative Y) moves to the next
        // page.
        if (SkillChronicleLayout.FILTER_PANEL.contains(canvas.localX(mouseX), canvas.localY(mouseY))) {
            if (scrollY != 0) page += scrollY < 0 ? 1 : -1;
            updateChoices();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing this way reopens the parent without calling the callback, so the selection stays
        // unchanged.
        minecraft.setScreen(parent);
    }
}
