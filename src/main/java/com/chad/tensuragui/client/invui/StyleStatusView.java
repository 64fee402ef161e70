/*
 * Runs the status tab. init builds the layout and three action buttons. render rebuilds the record
 * rows when the data object changes, clamps scroll, and hands drawing to StyleStatusArt;
 * mouseScrolled and tooltip read the same layout and rows. The buttons open the archives popover
 * or a confirmation modal for one of two awakenings, and their enabled and tooltip suppliers read
 * ctx.data() when they are evaluated. shown asks for fresh stats each time the tab appears.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.chrome.CodexMenus;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class StyleStatusView implements MenuTabView {
    /**
     * ctx and l are set in init and read by every other method, so init must run before shown,
     * render, mouseScrolled or tooltip.
     */
    private MenuContext ctx; private StyleStatusLayout l; private int scroll;
    private CodexData last; private List<CodexData.Row> rows = List.of();
    @Override public void init(MenuContext ctx, Rect viewport) {
        this.ctx = ctx; l = StyleStatusLayout.make(ctx.menuStyle(), viewport);
        Rect[] btn = l.actions();
        ctx.addWidget(new TButton(btn[0], Component.translatable("tensura_gui.codex.tray.archives"),
                () -> ctx.openPopover(CodexMenus.archives(() -> !ctx.carrying(),
                        ctx.unclaimedRewards()), btn[0], false)).icon(Sprites.Icon.CODEX)
                .enabled(() -> !ctx.carrying())
                .tooltip(() -> CodexMenus.archivesTooltip(ctx.unclaimedRewards())));
        // i = 0 is the demon lord button in the second action slot and i = 1 is the hero button in
        // the third. slot is a final copy the lambdas can capture, so awaken(slot == 1) passes
        // true only for the hero. Each button is enabled only while the player is not carrying and
        // the chosen awakening is available and not yet achieved.
        for (int i = 0; i < 2; i++) {
            boolean hero = i == 1; final int slot = i;
            ctx.addWidget(new TButton(btn[i + 1], Component.translatable(hero
                    ? "tensura_gui.status.true_hero" : "tensura_gui.status.demon_lord"),
                    () -> ctx.openModal(new Modal(Component.translatable("tensura_gui.modal.confirm"),
                            Component.translatable(hero ? "tensura_gui.modal.awaken_hero"
                                    : "tensura_gui.modal.awaken_dl"),
                            Component.translatable("tensura_gui.modal.cancel"),
                            Component.translatable("tensura_gui.status.awaken"),
                            () -> EvolutionData.awaken(slot == 1)))).enabled(() -> !ctx.carrying()
                    && (slot == 1 ? ctx.data().hero : ctx.data().demonLord).available()
                    && !(slot == 1 ? ctx.data().hero : ctx.data().demonLord).achieved())
                    .tooltip(() -> List.of((slot == 1 ? ctx.data().hero : ctx.data().demonLord).sub())));
        }
    }
    @Override public void shown() { EvolutionData.requestStats(); }
    private void prepare() {
        // Rows are cached by object identity: the list is rebuilt only when ctx.data() returns a
        // different CodexData instance, so changes inside the same instance are not picked up.
        CodexData d = ctx.data(); if (last == d) return; last = d;
        // tooltip relies on this order: identity rows first, then the reset counter at index
        // identity.size() and the active title right after it.
        ArrayList<CodexData.Row> out = new ArrayList<>(d.identity);
        out.add(new CodexData.Row(Component.translatable("tensura_gui.status.reset_counter"),
                Component.literal(d.reset.tier() + " · " + d.reset.count()), 0xFFEFE6CF, null));
        out.add(new CodexData.Row(Component.translatable("tensura_gui.status.active_title"),
                d.title == null ? Component.translatable("tensura_gui.status.no_title")
                        : Component.literal(d.title.name()), 0xFFEFE6CF, null));
        out.add(new CodexData.Row(Component.translatable("tensura_gui.status.kv.alignment"),
                d.alignmentName, d.alignmentColor, null));
        out.add(new CodexData.Row(Component.translatable("tensura_gui.status.kv.harvest_gift"),
                Component.translatable(d.harvestGift ? "tensura_gui.status.yes"
                        : "tensura_gui.status.no"), 0xFFEFE6CF, null));
        out.add(new CodexData.Row(Component.translatable("tensura_gui.status.kv.named"),
                Component.translatable(d.named ? "tensura_gui.status.yes"
                        : "tensura_gui.status.no"), 0xFFEFE6CF, null));
        out.add(new CodexData.Row(Component.translatable("tensura_gui.status.base_max_ep"),
                Component.literal(Fmt.exact(d.baseMaxEP)), 0xFFEFE6CF, null));
        rows = List.copyOf(out);
    }
    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        // Clamping after prepare uses the current row count. For example, 10 rows with 4 visible
        // allow scroll 0 to 6, and fewer rows than visible pin it to 0.
        prepare(); scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - visible()));
        StyleStatusArt.draw(g, ctx.menuStyle(), l, ctx.data(), rows, scroll);
    }
    /**
     * Must match the row count in StyleStatusArt.draw, or scrolling and hover would disagree with
     * what is drawn.
     */
    private int visible() { return Math.max(1, (l.records().h() - 8) / 12); }
    @Override public boolean mouseScrolled(double x, double y, double dx, double dy) {
        if (!l.records().contains(x, y)) return false;
        // Each wheel event moves one row whatever its size, and upward input lowers scroll. Only
        // the lower bound is applied here; the upper bound is applied on the next render.
        scroll = Math.max(0, scroll - (int) Math.signum(dy)); return true;
    }
    @Override public List<Component> tooltip(int mx, int my) {
        // Energy box i maps to Energy.values()[i], base[i] and regenPerSecond[i], the same index
        // order the art uses.
        for (int i = 0; i < 4; i++) if (l.energies()[i].contains(mx, my)) {
            CodexData.Energy e = CodexData.Energy.values()[i];
            return List.of(Component.literal(Fmt.exactPair(ctx.data().cur(e), ctx.data().max(e))),
                    Component.translatable("tensura_gui.status.base_only", Fmt.exact(ctx.data().base[i])),
                    Component.translatable("tensura_gui.status.regen", Fmt.dec1(ctx.data().regenPerSecond[i])));
        }
        if (l.existence().contains(mx, my)) return List.of(Component.translatable("tensura_gui.status.existence_points"),
                Component.literal(Fmt.exact(ctx.data().maxEP)), Component.translatable(
                "tensura_gui.status.ep_formula_tip", Fmt.exact(ctx.data().max(CodexData.Energy.MP)),
                Fmt.exact(ctx.data().max(CodexData.Energy.AP))));
        if (l.records().contains(mx, my)) {
            // Example: with records at y 134, the mouse at 160 and scroll 2, (160 - 138) / 12 = 1
            // gives row 3. The top 4 px also map to the first visible row, because integer
            // division truncates toward zero.
            int row = scroll + (my - l.records().y() - 4) / 12;
            if (row >= 0 && row < rows.size()) {
                CodexData.Row r = rows.get(row); ArrayList<Component> out = new ArrayList<>(
                        List.of(r.label(), r.value()));
                if (r.source() != null) out.add(Component.translatable("tensura_gui.tooltip.from_mod",
                        CodexData.modName(r.source())));
                // The extra lines depend on the row's position: the reset row adds the reset
                // tooltip, and the title row adds one line per bonus when a title is set.
                if (row == ctx.data().identity.size()) out.addAll(ctx.data().reset.tooltip());
                if (row == ctx.data().identity.size() + 1 && ctx.data().title != null)
                    for (String b : ctx.data().title.bonuses()) out.add(Component.literal(b));
                return out;
            }
        }
        // null means no tooltip when the mouse is over none of these areas.
        return null;
    }
}
