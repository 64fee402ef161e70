/*
 * Draws the status page from ctx.data() on every frame: the EP figure and its magicule/aura split,
 * four energy rows, the next-form block and two awakening stamps. init adds an evolution-tab
 * button, plus an awaken button for each awakening that is available but not yet achieved, judged
 * at that moment. shown() asks for fresh stats and resets the tick counter. tick() then rebuilds
 * the unmet-condition line on the first tick and every 20th tick after. The only state that tick
 * and render share is that condition line.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Status tab on the chronicle right page: the effective-EP figure with caption
 * and its magicule/aura composition, the four energy meters, the next-form
 * hint, and the Awakening stamps.
 */
public final class ChronicleStatusView implements MenuTabView {
    // HP / SHP / Magicule / Aura bar colours.
    private static final int[] COLORS = {
            -625519, -4354821, -10103297, -10295617
    };
    /**
     * Index i matches COLORS and data.cur/data.max, so composition() reads magicule from index 2
     * and aura from index 3.
     */
    private static final String[] LABELS = {"health", "shp", "magicule", "aura"};

    private static final Rect PAGE = ChronicleLayout.RIGHT_PAGE;
    private static final int EP_Y = PAGE.y() + 4;
    private static final int ROWS_Y = PAGE.y() + 98;      // below the EP figure + composition strip
    private static final int ROW_PITCH = 34;
    /**
     * The 136 is four rows at ROW_PITCH 34, so the next-form block starts 160 px below the first
     * row.
     */
    private static final int NEXT_Y = ROWS_Y + 136 + 24;   // after the four bars
    private static final int AWAKEN_Y = NEXT_Y + 84;
    private static final int AWAKEN_PITCH = 26;

    private MenuContext ctx;
    /**
     * Holds the first unmet requirement and the count left; null while there is no line to show.
     */
    private Component condition;
    /**
     * Counts ticks since shown(), and only serves to throttle tick().
     */
    private int age;

    @Override
    public void init(MenuContext ctx, Rect body) {
        this.ctx = ctx;
        // The button is right-aligned: it is 184 wide at PAGE.right() - 184, so its edge meets the
        // page edge.
        ctx.addWidget(new TButton(new Rect(PAGE.right() - 184, AWAKEN_Y + 8, 184, 30),
                Component.translatable("tensura_gui.chronicle.view_evolution"),
                () -> ctx.switchTab(MenuTab.EVOLUTION)).primary().icon(Sprites.Icon.BOOK));
        // Index 0 is the demon lord at AWAKEN_Y and index 1 is the hero one pitch lower, the same
        // order render() uses for the stamps.
        for (int i = 0; i < 2; i++) {
            boolean hero = i == 1;
            CodexData.Awakening a = hero ? ctx.data().hero : ctx.data().demonLord;
            if (!a.available() || a.achieved()) continue;
            // It sits at x + 152, just past the stamp label, which starts at x + 26 and is 120
            // wide. Confirming the modal calls EvolutionData.awaken(hero). The button is disabled
            // while ctx.carrying() is true.
            ctx.addWidget(new TButton(new Rect(PAGE.x() + 152, AWAKEN_Y + i * AWAKEN_PITCH, 92, 22),
                    Component.translatable("tensura_gui.status.awaken"),
                    () -> ctx.openModal(new Modal(Component.translatable("tensura_gui.modal.confirm"),
                            Component.translatable(hero ? "tensura_gui.modal.awaken_hero"
                                    : "tensura_gui.modal.awaken_dl"),
                            Component.translatable("tensura_gui.modal.cancel"),
                            Component.translatable("tensura_gui.status.awaken"),
                            () -> EvolutionData.awaken(hero))))
                    .enabled(() -> !ctx.carrying())
                    .tooltip(() -> List.of(Component.translatable(hero
                            ? "tensura_gui.status.become_hero"
                            : "tensura_gui.status.become_dl"))));
        }
    }

    @Override
    public void shown() {
        EvolutionData.requestStats();
        // With age reset to 0, the first tick sees 0 % 20 == 0 and fills the condition line at
        // once.
        age = 0;
        condition = null;
    }

    @Override
    public void tick() {
        // The post-increment lets the requirement query run at ages 0, 20, 40 and so on, and skips
        // the 19 ticks between.
        if (age++ % 20 != 0) return;
        LocalPlayer player = Minecraft.getInstance().player;
        EvolutionData.Evolution next = next(ctx.data());
        // It is cleared before the early returns, so an old line is gone once there is no player,
        // no next form, or nothing left unmet.
        condition = null;
        if (player == null || next == null) return;
        // One line: the first condition not yet met, plus how many are left.
        List<EvolutionData.Requirement> left = EvolutionData.requirements(player, next.id()).stream()
                .filter(r -> r.progress() < 1.0f).toList();
        if (left.isEmpty()) return;
        // Only the first text line of the first unmet requirement is kept. The count suffix uses
        // the singular key for one requirement; with three left it reads "<line>  ·  " plus
        // remain(3).
        condition = Component.literal(left.getFirst().text().getString().lines().findFirst()
                .orElse("") + "  ·  " + (left.size() == 1
                ? Component.translatable("tensura_gui.evolution.remain_one").getString()
                : Component.translatable("tensura_gui.evolution.remain", left.size()).getString()));
    }

    /** The tracked form, else the first listed evolution. */
    private static EvolutionData.Evolution next(CodexData data) {
        // A null result, when nothing is tracked and the list is empty, makes render() show the
        // final-form or no-race note.
        return data.tracked != null ? data.tracked
                : data.evo.evolutions().stream().findFirst().orElse(null);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        CodexData data = ctx.data();
        int x = PAGE.x(), right = PAGE.right();

        // The effective-EP figure with its caption.
        ChronicleSkin.text(g, Component.translatable("tensura_gui.chronicle.ep"), x, EP_Y, PAGE.w(),
                "bold_12", -7230521);
        ChronicleSkin.text(g, Component.literal(Fmt.exact(data.maxEP)), x - 2, EP_Y + 20, PAGE.w(),
                "serif_44", -1774089);
        ChronicleSkin.text(g, Component.translatable("tensura_gui.chronicle.ep_caption"),
                x, EP_Y + 64, PAGE.w(), "baskerville_14", -6705209);
        // The strip starts 30 px past the measured width of the EP number and runs to the page's
        // right edge.
        composition(g, data, x + ChronicleSkin.width(Component.literal(Fmt.exact(data.maxEP)), "serif_44") + 30, right);

        Draw.hline(g, x, ROWS_Y, PAGE.w(), ChronicleSkin.hair(g), 0x4D7D9AB8);
        for (int i = 0; i < 4; i++) {
            int by = ROWS_Y + i * ROW_PITCH;
            ChronicleSkin.text(g, Component.translatable("tensura_gui.chronicle.energy." + LABELS[i]),
                    x + 2, by + 12, 140, "baskerville_10", -1774089);
            ChronicleSkin.meter(g, new Rect(x + 146, by + 15, 196, 4),
                    data.max[i] <= 0.0 ? 0.0 : data.cur[i] / data.max[i], COLORS[i]);
            Component value = Component.literal(Fmt.exact(data.cur[i]) + " / " + Fmt.exact(data.max[i]));
            ChronicleSkin.right(g, value, right - 2, by + 12, 112, "serif_14", -1774089);
            // Each row's divider lies at by + ROW_PITCH, the top of the next row, so the rows sit
            // in ruled bands.
            Draw.hline(g, x, by + ROW_PITCH, PAGE.w(), ChronicleSkin.hair(g), 0x2E6F8CAA);
        }

        // Next form: icon, name, open condition and progress bar (or the final/no-race note).
        ChronicleSkin.sectionLine(g, x, NEXT_Y, PAGE.w(),
                Component.translatable("tensura_gui.chronicle.next_form"), null);
        EvolutionData.Evolution next = next(data);
        if (next != null) {
            RaceIcons.draw(g, next.id(), x, NEXT_Y + 20, 52);
            ChronicleSkin.text(g, Component.literal(next.name().getString().toUpperCase(Locale.ROOT)),
                    x + 66, NEXT_Y + 24, PAGE.w() - 66, "serif_14", -1774089);
            if (condition != null) {
                ChronicleSkin.text(g, condition, x + 66, NEXT_Y + 42, PAGE.w() - 66, "baskerville_12", -6705209);
            }
            // Progress is on a 0–100 scale, so it is divided down to the meter's 0–1 fraction.
            ChronicleSkin.meter(g, new Rect(x + 66, NEXT_Y + 60, PAGE.w() - 66 - 56, 3),
                    next.progress() / 100.0f, -8921857);
            ChronicleSkin.right(g, Component.literal(Fmt.percent(next.progress(), next.progress() >= 100)),
                    right - 2, NEXT_Y + 56, 54, "bold_12", -6705209);
        } else {
            ChronicleSkin.text(g, Component.translatable(data.hasRace
                            ? "tensura_gui.evolution.final" : "tensura_gui.menu.status.no_race"),
                    x, NEXT_Y + 26, PAGE.w(), "baskerville_10", -6705209);
        }

        awakening(g, data.demonLord, x, AWAKEN_Y);
        awakening(g, data.hero, x, AWAKEN_Y + AWAKEN_PITCH);
    }

    /** The magicule/aura split strip with the two values under it. */
    private void composition(GuiGraphics g, CodexData data, int left, int right) {
        // Negative maxima count as zero, so neither side can push the cut outside the span.
        double mg = Math.max(0.0, data.max[2]);
        double total = mg + Math.max(0.0, data.max[3]);
        int span = right - left;
        // The strip is skipped when the space is under 150 px or there is no energy to split.
        if (span < 150 || total <= 0.0) return;
        // For example, a span of 200 with magicule 300 and aura 100 gives cut = left + 200 * 300 /
        // 400 = left + 150.
        float cut = (float) left + (float) (span * mg / total);
        ChronicleSkin.text(g, caps("tensura_gui.chronicle.energy.magicule"),
                left, EP_Y + 22, span / 2 - 4, "bold_12", -6705209);
        ChronicleSkin.right(g, caps("tensura_gui.chronicle.energy.aura"),
                right, EP_Y + 22, span / 2 - 4, "bold_12", -6705209);
        // Each side is drawn only if it is at least 2 px wide, and each stops 1.5 px from the cut,
        // leaving a 3 px gap between the colours.
        if (cut - left >= 2) ChronicleSkin.strip(g, left, EP_Y + 42, cut - left - 1.5f, 5, 1.0, COLORS[2]);
        if (right - cut >= 2) ChronicleSkin.strip(g, cut + 1.5f, EP_Y + 42, right - cut - 1.5f, 5, 1.0, COLORS[3]);
        ChronicleSkin.text(g, Component.literal(Fmt.exact(data.max[2])), left, EP_Y + 54, span / 2 - 4,
                "serif_14", -1774089);
        ChronicleSkin.right(g, Component.literal(Fmt.exact(data.max[3])), right, EP_Y + 54, span / 2 - 4,
                "serif_14", -1774089);
    }

    private static Component caps(String key) {
        // The key is translated first and then upper-cased, so the caption follows the current
        // language.
        return Component.literal(Component.translatable(key).getString().toUpperCase(Locale.ROOT));
    }

    private void awakening(GuiGraphics g, CodexData.Awakening a, int x, int y) {
        // A crown means the awakening is open or done; a lock means neither. The label colour also
        // marks achieved, then available, then locked.
        boolean have = a.available() || a.achieved();
        ChronicleSkin.icon(g, have ? Sprites.Icon.CROWN : Sprites.Icon.LOCK, x + 9, y + 11, 16, have,
                have ? 1.0f : 0.75f);
        ChronicleSkin.text(g, Component.translatable(a.hero()
                        ? "tensura_gui.chronicle.hero" : "tensura_gui.chronicle.demon_lord"),
                x + 26, y + 6, 120, "baskerville_14",
                a.achieved() ? -8921857 : have ? -1774089 : -6705209);
    }

    @Override
    public List<Component> tooltip(int mx, int my) {
        // The hover box is 300 × 82 from EP_Y, roughly covering the figure and its caption. It
        // repeats the caption and shows magicule + aura.
        if (new Rect(PAGE.x(), EP_Y, 300, 82).contains(mx, my)) {
            return List.of(Component.translatable("tensura_gui.chronicle.ep_caption"),
                    Component.literal(Fmt.exact(ctx.data().max[2]) + " + " + Fmt.exact(ctx.data().max[3])));
        }
        // Null means no tooltip here.
        return null;
    }
}
