/*
 * Draws and drives the character tab: a stage with the player model and accessory sockets, four
 * vital bars, crafting decoration, an effect grid or chip list, hotbar digits, and an optional
 * race card, attribute list and guidance panel. init stores the context, derives the layout, adds
 * the mod-dependent buttons and runs tick once. tick refreshes the visible effects, the equipped
 * curios and, every tenth tick, the cached guidance action. render clears the hit list and draws
 * the sections in a fixed order. mouseClicked, tooltip and attrAt repeat the drawing geometry to
 * hit-test, so the two sides must change together. The attribute scroll offset is static and
 * shared by every instance.
 */
package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.compat.curios.CuriosPreview;
import com.chad.tensuragui.client.compat.jei.JeiRecipes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.menu.chrome.CodexBackpacks;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.menu.data.QuestData;
import com.chad.tensuragui.client.menu.layout.CodexLayouts;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Bar;
import com.chad.tensuragui.client.ui.widget.TButton;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.tensura.data.TensuraTags;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

/**
 * Character tab. All geometry comes from {@link CodexLayouts#character(MenuLayout)}.
 */
public final class CharacterView implements MenuTabView {

    /**
     * Stays null until init runs, which is why tick and tooltip check it before doing anything.
     */
    private MenuContext ctx;
    private MenuLayout menuLayout;
    private CodexLayouts.Character charLayout;
    /**
     * mouseScrolled only clamps this at zero; attributes() clamps the upper bound against the
     * current rows on each render.
     */
    private static int attrScroll;

    /**
     * Rebuilt on every tick from the player's active effects, filtered and then sorted by
     * MobEffectInstance's natural order.
     */
    private final List<MobEffectInstance> effects = new ArrayList<>();
    /** Fitted effect labels, cached per instance. */
    private final Map<MobEffectInstance, FitText.Line> effectLabels = new IdentityHashMap<>();
    /**
     * Hover regions for text drawn through fitted(); cleared at the start of each render and used
     * by tooltip() as its last resort.
     */
    private final FitText.Hits hits = new FitText.Hits();
    /**
     * Equipped curios from the last tick; an empty list when Curios is not loaded, so the socket
     * code needs no mod check on the list itself.
     */
    private List<ItemStack> curios = List.of();

    // Animated vital bars, one per row.
    private final Bar.Animated[] bars = {
            new Bar.Animated(120), new Bar.Animated(200), new Bar.Animated(150), new Bar.Animated(150)
    };

    // The next guidance action is recomputed every tenth tick.
    private int guidanceAge;
    /**
     * Null when no path is tracked, no next requirement exists or the lookup failed; guidance()
     * then lists the first unmet requirement instead.
     */
    @Nullable private Component guidanceAction;

    @Override
    public void init(MenuContext ctx, Rect rect) {
        // Stored before anything else because the button lambdas and the guarded tooltips read ctx
        // later.
        this.ctx = ctx;
        this.menuLayout = ctx.layout();
        // Each section reads its geometry from charLayout; init is the only place it is built.
        this.charLayout = CodexLayouts.character(this.menuLayout);

        // Full variants get the long accessories label and icons on the buttons; other variants
        // get the short label and no icon.
        boolean full = this.menuLayout.variant().full();

        // A button is added only when the layout gives it a non-empty rect and the related mod is
        // present; JEI availability is checked again at click time.
        if (!charLayout.crafting().recipes().isEmpty() && Mods.jei()) {
            ctx.addWidget(new TButton(charLayout.crafting().recipes(),
                    Component.translatable("tensura_gui.character.recipes"),
                    () -> { if (JeiRecipes.available()) JeiRecipes.showCrafting(); })
                    .tooltip(() -> List.of(Component.translatable("tensura_gui.character.recipes.tip"))));
        }
        // The accessory and backpack buttons are disabled while ctx reports an item carried on the
        // cursor, and their tooltips gain the warning line from guarded().
        if (!charLayout.buttons().accessories().isEmpty() && MenuActions.curiosAvailable()) {
            ctx.addWidget(new TButton(charLayout.buttons().accessories(),
                    Component.translatable(full ? "tensura_gui.character.accessories"
                            : "tensura_gui.character.accessory"), MenuActions::openCurios)
                    .icon(full ? Sprites.Icon.RING : null)
                    .enabled(() -> !ctx.carrying())
                    .tooltip(() -> guarded(List.of(
                            Component.translatable("tensura_gui.character.accessories")))));
        }
        if (!charLayout.buttons().backpack().isEmpty() && Mods.sophisticatedBackpacks()) {
            ctx.addWidget(new TButton(charLayout.buttons().backpack(),
                    Component.translatable("tensura_gui.menu.button.backpack"),
                    () -> CodexBackpacks.action(Screen.hasShiftDown()))
                    .icon(full ? Sprites.Icon.BACKPACK : null)
                    .enabled(() -> !ctx.carrying() && CodexBackpacks.any())
                    .tooltip(() -> guarded(CodexBackpacks.tooltip())));
        }

        // Runs one tick immediately so the first render already has effects, curios and a guidance
        // action.
        tick();
    }

    /**
     * Returns the given list unchanged when nothing is carried; otherwise copies it and appends
     * the coloured warning, e.g. a one-line tooltip becomes two lines.
     */
    private List<Component> guarded(List<Component> base) {
        if (!ctx.carrying()) return base;
        List<Component> out = new ArrayList<>(base);
        out.add(Component.translatable("tensura_gui.guard.carried").withColor(0xFFFFC24D));
        return out;
    }

    @Override
    public void tick() {
        // Cleared before the null check so a missing player leaves no stale effects on screen.
        effects.clear();
        if (ctx == null || ctx.player() == null) return;
        for (MobEffectInstance m : ctx.player().getActiveEffects()) {
            // Effects hidden by the client rendering hook or tagged with the hidden-icon tag never
            // reach the grid or its tooltips.
            if (!ClientHooks.shouldRenderEffect(m)) continue;
            if (m.getEffect().is(TensuraTags.MobEffects.HIDDEN_ICON)) continue;
            effects.add(m);
        }
        effects.sort(null);
        // The Curios check here keeps the preview call from running when that mod is absent.
        curios = Mods.curios() ? CuriosPreview.equipped(ctx.player()) : List.of();

        // The counter only advances while a guidance panel exists; starting at 0, the action is
        // computed on the first tick and then on every tenth one (ticks 10, 20 and so on).
        if (charLayout != null && charLayout.guidance() != null && (guidanceAge++ % 10) == 0) {
            guidanceAction = nextAction();
        }
    }

    /**
     * Follows the tracked evolution path to its next requirement's action text; any runtime or
     * linkage failure while reading the model also yields null.
     */
    @Nullable
    private Component nextAction() {
        try {
            EvoModel.Snapshot snap = EvoModel.of(ctx.player());
            Optional<EvoModel.Path> tracked = snap.find(snap.trackedId());
            if (tracked.isEmpty()) return null;
            Optional<EvoModel.Req> next = EvoModel.nextAction(tracked.get().reqs());
            return next.isPresent() ? next.get().action() : null;
        } catch (RuntimeException | LinkageError e) {
            return null; // guidance falls back to the requirement list
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hits are cleared first so only this frame's fitted text can produce hover tooltips;
        // later sections are drawn over earlier ones.
        CodexData data = ctx.data();
        hits.clear();

        stage(g, data, mouseX, mouseY);
        vitals(g, data);
        crafting(g);
        effects(g);
        inventory(g);
        // The race card, attributes and guidance sections are optional per layout and are skipped
        // when their geometry is null.
        if (charLayout.race() != null) raceCard(g, data, mouseX, mouseY);
        if (charLayout.attributes() != null) attributes(g, data, mouseX, mouseY);
        if (charLayout.guidance() != null) guidance(g, data);
    }

    // ---- sections ----

    private void well(GuiGraphics g, Rect rect, int band, String titleKey) {
        Panels.well(g, rect);
        if (band <= 0) return;
        Draw.sprite(g, Sprites.Menu.WELL_BAND, rect.x(), rect.y(), rect.w(),
                Math.min(Sprites.Menu.WELL_BAND.h(), band + 1));
        Component title = Component.translatable("tensura_gui.character." + titleKey);
        if (band >= 13) {
            Panels.sectionHeader(g, rect.x() + 6, rect.y() + 4, title, rect.w() - 12);
        } else {
            TextStyles.hSection(g, title, rect.x() + (band >= 11 ? 6 : 4),
                    rect.y() + (band >= 11 ? 2f : 1.5f));
        }
    }

    private void stage(GuiGraphics g, CodexData data, int mouseX, int mouseY) {
        CodexLayouts.Stage st = charLayout.stage();
        Rect well = st.well();
        Panels.well(g, well);
        // The backdrop is inset by one pixel on each side so the well border stays visible.
        Draw.sprite(g, SpriteFamilies.stageBackdrop(kit(menuLayout.variant())),
                well.x() + 1, well.y() + 1, well.w() - 2, well.h() - 2);

        if (st.titleY() >= 0 && data.title != null) {
            // Clips the title to the well's width less 2 pixels each side, so long titles are cut
            // instead of spilling out.
            Draw.clip(g, well.x() + 2, st.titleY() - 1, well.right() - 2, st.titleY() + 10);
            TextStyles.centered(g, Component.literal("« " + data.title.name() + " »"),
                    st.titleCx(), st.titleY(), 0xFFE5BE5E, true);
            Draw.unclip(g);
        }

        // A rotating hexagram is drawn on the floor ellipse at 45% alpha.
        Draw.texEllipse(g, Sprites.Smooth.HEXAGRAM, st.floorCx(), st.floorCy(), st.floorRx(), st.floorRy(),
                Motion.rotation(90_000), 0.45f);

        Draw.sprite(g, SpriteFamilies.stagePedestal(kit(menuLayout.variant())), st.pedX(), st.pedY());
        Glow.CYAN.draw(g, st.glowCx(), st.glowCy(), st.glowR(), 0.16f);

        // Size the scissor box around the model's centre rather than the whole slot.
        int s = st.modelScale();
        // Worked example: feetY 150 and scale 30 give round(150 - 28.875) = 121 and a pad of 32,
        // so the model box spans y 89 to 153.
        int feetY = Math.round(st.feetY() - s * 0.9625f);
        int pad = s + 2;
        // The model is drawn inside the depth layer helper and follows the mouse position passed
        // in.
        SceneFx.depthLayer(g, () -> InventoryScreen.renderEntityInInventoryFollowsMouse(
                g, st.modelX1(), feetY - pad, st.modelX2(), feetY + pad, s, 0.0625f,
                mouseX, mouseY, ctx.player()));

        // Each socket is an 18-pixel square stacked by accPitch. mouseClicked and tooltip use the
        // same boxes, so all three loops must change together.
        if (st.accCount() > 0 && Mods.curios()) {
            for (int i = 0; i < st.accCount(); i++) {
                int x = st.accX();
                int y = st.accY() + i * st.accPitch();
                boolean hover = mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
                Draw.sprite(g, hover ? Sprites.Menu.ACC_SOCKET_HOVER : Sprites.Menu.ACC_SOCKET, x, y);
                // Items are drawn 1 pixel inside the socket; sockets beyond the curio count stay
                // empty.
                if (i < curios.size()) g.renderItem(curios.get(i), x + 1, y + 1);
            }
            // Overflow count, e.g. five curios in three sockets shows "+2". It is drawn only when
            // the layout gives a non-negative moreY.
            int extra = curios.size() - st.accCount();
            if (extra > 0 && st.moreY() >= 0) {
                TextStyles.miniCentered(g, "+" + extra, st.moreCx(), st.moreY(), Palette.muted());
            }
        }
    }

    /**
     * Rows follow the first four Energy values; the bars, VALUE, RAMP, LONG and SHORT arrays use
     * the same index order.
     */
    private void vitals(GuiGraphics g, CodexData data) {
        CodexLayouts.Vitals v = charLayout.vitals();
        well(g, v.well(), v.band(), "vitals");
        for (int i = 0; i < 4; i++) {
            CodexData.Energy e = CodexData.Energy.values()[i];
            int y = v.rowY() + i * v.pitch();
            Component label = Component.translatable("tensura_gui.character.vital."
                    + (v.shortLabels() ? SHORT[i] : LONG[i]));
            TextStyles.label(g, label, v.labelX(), y);

            String valueText = v.exact()
                    ? Fmt.exactPair(data.cur(e), data.max(e))
                    : Fmt.shortNum(data.cur(e)) + "/" + Fmt.shortNum(data.max(e));
            // Exact values fall back to the short form when they don't fit beside the label.
            if (v.exact()) {
                int valueW = TextStyles.width(valueText);
                // Space left for the value is the distance from the label's left edge to
                // valueRight, minus the label width and a 4-pixel gap. With labelX 10, valueRight
                // 120 and a 30-pixel label, a value wider than 76 switches to the short pair.
                int limit = v.valueRight() - v.labelX() - TextStyles.width(label) - 4;
                if (valueW > limit) valueText = Fmt.shortPair(data.cur(e), data.max(e));
            }
            TextStyles.right(g, Component.literal(valueText), v.valueRight(), y, VALUE[i], true);

            // Each row's animated bar gets the current fraction and its own ramp.
            bars[i].paint(g, v.barX(), y + v.barDy(), v.barW(), v.barH(),
                    (float) data.fraction(e), RAMP[i], null);
        }
    }

    private void crafting(GuiGraphics g) {
        CodexLayouts.Crafting cr = charLayout.crafting();
        well(g, cr.well(), cr.band(), "crafting");
        // The transmutation circle is drawn only for a positive radius, sized 2r square around its
        // centre and rotating at half alpha.
        if (cr.circleR() > 0) {
            float r = cr.circleR();
            Draw.texRotated(g, Sprites.Smooth.TRANSMUTE_CIRCLE, cr.circleCx(), cr.circleCy(),
                    2 * r, 2 * r, Motion.rotation(90_000), 0.5f);
        }
        // Slot 0 of the player's inventory menu is the crafting result slot, so a non-empty result
        // lights the arrow and the glow.
        boolean active = !ctx.player().inventoryMenu.getSlot(0).getItem().isEmpty();
        Rect arrow = cr.arrow();
        Draw.sprite(g, SpriteFamilies.craftArrow(kit(menuLayout.variant()), active), arrow.x(), arrow.y());
        // Glow behind the result slot while it holds an item.
        if (active) Glow.GOLD.draw(g, cr.resultX() + 13, cr.resultY() + 13, 16, 0.30f);
    }

    private void effects(GuiGraphics g) {
        CodexLayouts.Effects ef = charLayout.effects();
        // Layouts without an effects well draw only the grid and no band or title.
        if (!ef.well().isEmpty()) well(g, ef.well(), ef.band(), "effects");
        int capacity = ef.capacity();

        if (effects.isEmpty() && !ef.well().isEmpty()) {
            // Centre the placeholder in the well area below the band.
            Rect w = ef.well();
            // The placeholder is centred in the area below the band. For example, well y 100, band
            // 12 and bottom 140 give top 113 and text y 113 + (140 - 113 - 8) / 2 = 122.5.
            int top = ef.band() > 0 ? w.y() + ef.band() + 1 : w.y();
            Component line = Component.translatable("tensura_gui.character.no_effects");
            float y = top + (w.bottom() - top - 8) / 2f;
            // Centred when it fits in the well width minus 8 pixels; otherwise it is clipped from
            // x+4.
            if (TextStyles.width(line) <= w.w() - 8) {
                TextStyles.centered(g, line, w.x() + w.w() / 2f, y, Palette.muted(), false);
            } else {
                TextStyles.clipped(g, line, w.x() + 4, y, w.w() - 8, Palette.muted(), false);
            }
        } else if (effects.isEmpty()) {
            // Without a well, the placeholder sits at the grid origin, clipped to the grid's full
            // column width.
            TextStyles.clipped(g, Component.translatable("tensura_gui.character.no_effects"),
                    ef.x0(), ef.y0() + 5, ef.cols() * ef.colPitch(), Palette.muted(), false);
        }

        // On overflow, icon grids give up their last cell to a "+N" count; chips show it on the last chip.
        boolean reserved = effects.size() > capacity;
        // Example with capacity 6 and 8 effects. Icon grids show 5 and put "+3" in the reserved
        // cell. Chip lists loop over 6 chips and turn the sixth into a "+3" count, since more = 8
        // - 6 + 1.
        int shown = Math.min(effects.size(), (ef.chips() || !reserved) ? capacity : capacity - 1);
        for (int i = 0; i < shown; i++) {
            MobEffectInstance m = effects.get(i);
            // Cells fill row by row: index i sits in column i % cols and row i / cols.
            int col = i % ef.cols();
            int row = i / ef.cols();
            int x = ef.x0() + col * ef.colPitch();
            int y = ef.y0() + row * ef.rowPitch();
            boolean harmful = m.getEffect().value().getCategory() == MobEffectCategory.HARMFUL;

            if (ef.chips()) {
                Draw.sprite(g, harmful ? Sprites.Menu.EFFECT_CHIP_HARMFUL : Sprites.Menu.EFFECT_CHIP,
                        x, y, ef.chipW(), ef.chipH());
                // The overflow chip skips its own effect's icon and label through continue.
                if (reserved && i == shown - 1) {
                    int more = effects.size() - shown + 1;
                    TextStyles.centered(g, Component.translatable("tensura_gui.character.effects_more", more),
                            x + ef.chipW() / 2f, y + 5, Palette.muted(), true);
                    continue;
                }
                icon(g, m, x, y);
                FitText.Line label = effectLabel(m);
                // The label starts 20 pixels in, just past the 18-pixel icon; harmful effects are
                // drawn in red.
                label.draw(g, x + 20, y + 1, harmful ? 0xFFFF6F61 : 0xFFEFE6CF, true);
                boolean atMax = m.isInfiniteDuration();
                String dur = Fmt.effectTime(m.getDuration(), atMax);
                int durColor = harmful ? 0xFFFF6F61 : Palette.muted();
                // Infinite durations use the regular font at y+9; timed ones use the mini font at
                // y+11. Both are right-aligned at x+79.
                if (atMax) {
                    TextStyles.right(g, Component.literal(dur), x + 79, y + 9, durColor, false);
                } else {
                    TextStyles.miniRight(g, dur, x + 79, y + 11, durColor);
                }
            } else {
                // Only the compact variant draws a chip background behind bare icons.
                if (charLayout.variant() == MenuLayout.Variant.COMPACT) {
                    Draw.sprite(g, harmful ? Sprites.Menu.EFFECT_CHIP_HARMFUL : Sprites.Menu.EFFECT_CHIP,
                            x, y, 18, 18);
                }
                icon(g, m, x, y);
            }
        }
        if (!ef.chips() && reserved) {
            // The count sits at column offset capacity - 1 on the first row's y; with capacity 6
            // that is x0 + 5 × colPitch.
            int x = ef.x0() + (capacity - 1) * ef.colPitch();
            if (charLayout.variant() == MenuLayout.Variant.COMPACT) {
                Draw.sprite(g, Sprites.Menu.EFFECT_CHIP, x, ef.y0(), 18, 18);
            }
            TextStyles.miniCentered(g, "+" + (effects.size() - shown), x + 9, ef.y0() + 7, Palette.miniLabel());
        }
    }

    /**
     * Flushes the sprite batch before the immediate blit so queued sprites are drawn before the
     * effect icon, not over it.
     */
    private void icon(GuiGraphics g, MobEffectInstance m, int x, int y) {
        TextureAtlasSprite sprite = ctx.minecraft().getMobEffectTextures().get(m.getEffect());
        SpriteBatch.flushForImmediate(g);
        g.blit(x, y, 0, 18, 18, sprite);
    }

    /**
     * Returns the cached label for this exact instance, fitting and storing a new 60-pixel label
     * on a miss.
     */
    private FitText.Line effectLabel(MobEffectInstance m) {
        FitText.Line got = effectLabels.get(m);
        if (got == null) {
            // Clears the whole cache at once instead of evicting single entries; entries for
            // effects no longer shown would otherwise build up.
            if (effectLabels.size() > 64) effectLabels.clear();
            got = chipLabel(m, 60);
            effectLabels.put(m, got);
        }
        return got;
    }

    // Keeps the amplifier visible by trimming only the name when the full label is too wide.
    private static FitText.Line chipLabel(MobEffectInstance m, int widthLimit) {
        MutableComponent full = effectName(m);
        // Effects with amplifier 0, or labels that already fit, are simply fitted as a whole.
        if (m.getAmplifier() > 0 && TextStyles.width(full) > widthLimit) {
            // Amplifier 1 gives tier 2 and the tag " " + enchantment.level.2, falling back to the
            // plain digit "2".
            int tier = m.getAmplifier() + 1;
            Component tag = Component.literal(" ").append(
                    Component.translatableWithFallback("enchantment.level." + tier, String.valueOf(tier)));
            int tagW = TextStyles.width(tag);
            // Only the bare name is squeezed, into the width left after the tag; the limit floors
            // at 0 when the tag alone is too wide.
            FitText.Line nameOnly = FitText.fit(Component.translatable(m.getDescriptionId()),
                    Math.max(0, widthLimit - tagW));
            // Joins the fitted name and the tag, sums their widths and keeps the full component as
            // the line's third value.
            return new FitText.Line(FormattedCharSequence.composite(nameOnly.seq(), tag.getVisualOrderText()),
                    nameOnly.width() + tagW, full);
        }
        return FitText.fit(full, widthLimit);
    }

    /**
     * Adds a tier suffix only for amplifier 1 and above, e.g. amplifier 2 appends
     * enchantment.level.3.
     */
    private static MutableComponent effectName(MobEffectInstance m) {
        MutableComponent name = Component.translatable(m.getDescriptionId());
        if (m.getAmplifier() > 0) {
            int tier = m.getAmplifier() + 1;
            name = name.append(" ").append(
                    Component.translatableWithFallback("enchantment.level." + tier, String.valueOf(tier)));
        }
        return name;
    }

    private void inventory(GuiGraphics g) {
        CodexLayouts.Inventory iv = charLayout.inventory();
        well(g, iv.well(), iv.band(), "inventory");
        // floor() keeps the thin divider on a whole pixel.
        if (iv.dividerY() > 0) {
            // The divider is drawn only when dividerY is positive, at 80% alpha.
            Draw.hline(g, iv.dividerX(), (float) Math.floor(iv.dividerY()), iv.dividerW(), 0.5f,
                    Palette.alpha(0xFF6E5A34, 0.8f));
        }
        // Hotbar digits 1 to 9 are spaced 18 pixels apart, one per slot, starting at digitX0.
        for (int i = 0; i < 9; i++) {
            TextStyles.miniCentered(g, String.valueOf(i + 1), iv.digitX0() + i * 18, iv.digitsY(),
                    Palette.miniLabel());
        }
    }

    private void raceCard(GuiGraphics g, CodexData data, int mouseX, int mouseY) {
        CodexLayouts.RaceCard r = charLayout.race();
        // The race card has no band, so it uses the bare panel instead of well().
        Panels.well(g, r.well());

        int textRight = r.well().right() - 6;
        if (r.emblem()) {
            Draw.sprite(g, Sprites.Menu.EMBLEM_RING_28, r.emblemX(), r.emblemY());
            RaceIcons.draw(g, data.raceId, r.emblemX(), r.emblemY(), 28);
        }

        TextStyles.clipped(g, data.raceName, r.textX(), r.raceY(), textRight - r.textX(), 0xFFEFE6CF, true);
        // The alignment width places the "named" marker 3 pixels after the alignment text.
        int rw = TextStyles.width(data.alignmentName);
        TextStyles.draw(g, data.alignmentName, r.textX(), r.alignY(), data.alignmentColor, true);
        if (data.named) {
            TextStyles.draw(g, Component.translatable("tensura_gui.character.named"),
                    r.textX() + rw + 3, r.alignY(), Palette.muted(), true);
        }

        // The rule is drawn only when the layout gives it a positive y.
        if (r.ruleY() > 0) Draw.hline(g, r.barX(), r.ruleY(), r.barW(), 0.5f, 0xFF6E5A34);

        float progress = 0f;
        boolean ready = false;
        // The next-evolution header is upper-cased with the root locale, so the result does not
        // depend on the player's locale.
        if (r.headerY() > 0) {
            TextStyles.draw(g, Component.translatable("tensura_gui.character.next_evolution")
                    .getString().toUpperCase(Locale.ROOT), r.barX(), r.headerY(), 0xFFF0CC6E, true);
        }

        EvolutionData.Evolution e = data.tracked;
        if (e != null) {
            // Progress arrives as a percentage and is clamped to 0..1, e.g. 150 draws a full bar
            // and -5 an empty one.
            progress = Math.max(0f, Math.min(1f, e.progress() / 100f));
            ready = e.ready();
            String percent = Fmt.percent(e.progress(), ready);
            int percentW = TextStyles.width(percent);
            // The name may use the space from the bar's left edge to the percent text, minus a
            // 4-pixel gap.
            int nameMax = r.pctRight() - percentW - 4 - r.barX();
            // Compact cards wrap the name in the next-form phrase in muted colour; the hover
            // tooltip always shows the bare name.
            if (r.compactNext()) {
                fitted(g, Component.translatable("tensura_gui.character.next_form", e.name()),
                        e.name(), r.barX(), r.formY(), nameMax, Palette.muted());
            } else {
                fitted(g, e.name(), e.name(), r.barX(), r.formY(), nameMax, 0xFFEFE6CF);
            }
            TextStyles.right(g, Component.literal(percent), r.pctRight(), r.formY(),
                    ready ? 0xFFE5BE5E : Ramp.EVO.base, true);
        } else {
            // With nothing tracked, the message depends on whether the player has any evolutions
            // at all.
            TextStyles.clipped(g, Component.translatable(data.evo.evolutions().isEmpty()
                            ? "tensura_gui.character.no_evolution"
                            : "tensura_gui.character.select_evolution"),
                    r.barX(), r.formY(), textRight - r.barX(), Palette.muted(), true);
        }
        // The bar is drawn in every case; it stays empty with no tracked evolution and turns gold
        // once it is ready.
        Bar.paint(g, r.barX(), r.barY(), r.barW(), r.barH(), progress, ready ? Ramp.GOLD : Ramp.EVO, null);
    }

    /**
     * When drawFitted returns true, a 10-pixel-tall region from y-1 is recorded so tooltip() can
     * show the full component there.
     */
    private void fitted(GuiGraphics g, Component shown, Component full, int x, int y, int width, int color) {
        if (FitText.drawFitted(g, shown, x, y, width, color, true)) {
            hits.add(new Rect(x, y - 1, width, 10), List.of(full));
        }
    }

    private void attributes(GuiGraphics g, CodexData data, int mouseX, int mouseY) {
        CodexLayouts.Attributes at = charLayout.attributes();
        well(g, at.well(), at.band(), "attributes");

        List<CodexData.Attr> attrs = attrRows(data);
        // Multi-column layouts fill 5 rows per column, skip dividers and stop after 5 × cols
        // entries. With 2 columns, the seventh entry (drawn = 6) lands in column 1, row 1.
        if (at.cols() != 1) {
            int per = 5;
            int drawn = 0;
            for (CodexData.Attr a : attrs) {
                if (a.divider()) continue;
                if (drawn >= per * at.cols()) break;
                int col = drawn / per;
                int x = at.x() + col * at.colPitch();
                // Each column keeps the first column's label-to-value width.
                int right = x + (at.valueRight() - at.x());
                attrRow(g, a, x, right, at.y0() + (drawn % per) * at.pitch());
                drawn++;
            }
        } else {
            int total = attrs.size();
            // Clamps the shared offset against the rows that fit before drawing, undoing any
            // overshoot from scrolling.
            attrScroll = Math.max(0, Math.min(attrScroll, maxAttrScroll(attrs, at)));
            int y = at.y0();
            for (int i = attrScroll; i < total; i++) {
                CodexData.Attr a = attrs.get(i);
                if (a.divider()) {
                    // Dividers need 7 pixels and rows need 9 before the panel bottom. The first
                    // entry that does not fit ends the list, even if a shorter one after it would
                    // fit.
                    if (y + 7 > at.bottom()) break;
                    Draw.hline(g, at.x(), y + 3, at.valueRight() - at.x(), 0.5f, Palette.alpha(0xFF6E5A34, 0.7f));
                    y += at.divPitch();
                } else {
                    if (y + 9 > at.bottom()) break;
                    attrRow(g, a, at.x(), at.valueRight(), y);
                    y += at.pitch();
                }
            }
        }
    }

    /**
     * The label is clipped to leave room for the value plus a 4-pixel gap, so the value is never
     * covered.
     */
    private void attrRow(GuiGraphics g, CodexData.Attr a, int x, int vrRight, int y) {
        int valueW = TextStyles.width(a.value());
        TextStyles.clipped(g, a.label(), x, y, vrRight - x - valueW - 4, Palette.muted(), true);
        TextStyles.right(g, Component.literal(a.value()), vrRight, y, 0xFFEFE6CF, true);
    }

    private List<CodexData.Attr> attrRows(CodexData data) {
        // Single-column layouts use the data's own list; the subset below is built only for
        // multi-column layouts.
        if (charLayout.attributes().cols() == 1) return data.attributes;
        // Multi-column layouts show a fixed subset of rows with short labels.
        List<CodexData.Attr> out = new ArrayList<>();
        // Source indices paired by position with shortKeys; indices past the end of the source
        // list are skipped.
        int[] wanted = {0, 1, 2, 3, 4, 5, 8, 10, 11, 12};
        String[] shortKeys = {"armor", "toughness", "attack", "attack_speed",
                "speed", "knockback_res", "analysis", "barrier", "souls", "luck"};
        List<CodexData.Attr> src = data.attributes;
        for (int w = 0; w < wanted.length; w++) {
            if (wanted[w] >= src.size()) continue;
            CodexData.Attr a = src.get(wanted[w]);
            // Position 6 (source index 8) has its value wrapped in the analysis_value translation;
            // all other values pass through unchanged.
            String value = w == 6 ? Component.translatable("tensura_gui.attr.short.analysis_value", a.value()).getString()
                    : a.value();
            out.add(new CodexData.Attr(Component.translatable("tensura_gui.attr.short." + shortKeys[w]),
                    value, a.attribute(), a.divider()));
        }
        return out;
    }

    /**
     * Counts how many entries fit when the list is drawn from its first entry, then returns the
     * rest as the maximum offset; e.g. 20 entries with 12 fitting allow an offset of 8.
     */
    private int maxAttrScroll(List<CodexData.Attr> attrs, CodexLayouts.Attributes at) {
        int visibleRows = 0;
        int y = at.y0();
        for (CodexData.Attr a : attrs) {
            int pitch = a.divider() ? at.divPitch() : at.pitch();
            if (y + (a.divider() ? 7 : 9) > at.bottom()) break;
            y += pitch;
            visibleRows++;
        }
        return Math.max(0, attrs.size() - visibleRows);
    }

    /**
     * Lines sit at fixed offsets from the panel top: name at 14, bar at 24, action at 30, rule at
     * 43, quest title at 48, chapter at 59, quest bar at 69 and the link at 86. mouseClicked's
     * 82..96 band matches the link line.
     */
    private void guidance(GuiGraphics g, CodexData data) {
        CodexLayouts.Guidance gd = charLayout.guidance();
        well(g, gd.well(), gd.band(), "guidance");
        int x = gd.x();
        int right = gd.right();
        int y = gd.well().y();

        EvolutionData.Evolution evo = data.tracked;
        if (evo != null) {
            String percent = Fmt.percent(evo.progress(), evo.ready());
            // The name may use the width left after the percent text and a 3-pixel gap.
            int nameMax = right - x - TextStyles.width(percent) - 3;
            fitted(g, evo.name(), evo.name(), x, y + 14, nameMax, 0xFFEFE6CF);
            TextStyles.right(g, Component.literal(percent), right, y + 14, Ramp.EVO.base, true);
            Bar.paint(g, x, y + 24, right - x, 3, evo.progress() / 100.0, evo.ready() ? Ramp.GOLD : Ramp.EVO, null);

            // Without a cached action, show the first unmet requirement.
            if (guidanceAction != null) {
                TextStyles.draw(g, Component.literal(TextStyles.ellipsize(guidanceAction.getString(), right - x)),
                        x, y + 30, Palette.muted(), false);
            } else {
                // Draws only the first requirement below full progress; if all are met, that line
                // stays blank.
                for (EvolutionData.Requirement req : EvolutionData.requirements(ctx.player(), evo.id())) {
                    if (req.progress() < 1f) {
                        TextStyles.draw(g, Component.literal(TextStyles.ellipsize(req.text().getString(), right - x)),
                                x, y + 30, Palette.muted(), false);
                        break;
                    }
                }
            }
        } else {
            TextStyles.clipped(g, Component.translatable("tensura_gui.character.select_evolution"),
                    x, y + 14, right - x, Palette.muted(), true);
        }

        Draw.hline(g, x, y + 43, right - x, 0.5f, 0xFF6E5A34);

        if (QuestData.exists()) {
            QuestData.Snapshot snap = QuestData.of(ctx.player(), 1);
            // A pinned quest wins over active ones; only the first of either list is shown.
            QuestData.Quest active = !snap.pinned().isEmpty() ? snap.pinned().get(0)
                    : !snap.active().isEmpty() ? snap.active().get(0) : null;
            if (active != null) {
                TextStyles.clipped(g, active.title(), x, y + 48, right - x, 0xFFF0CC6E, true);
                String percent = active.progress() + "%";
                TextStyles.clipped(g, active.chapter(), x, y + 59, right - x - TextStyles.width(percent) - 3,
                        0xFFEFE6CF, true);
                TextStyles.right(g, Component.literal(percent), right, y + 59, Palette.muted(), false);
                // The quest bar uses the EVO ramp once the quest is completed and the AP ramp
                // before that.
                Bar.paint(g, x, y + 69, right - x, 3, active.progress() / 100.0,
                        active.completed() ? Ramp.EVO : Ramp.AP, null);
            }
            // The link line is drawn whenever quest data exists, even when there is no quest to
            // show.
            TextStyles.centered(g, Component.translatable("tensura_gui.character.link_quests"),
                    (x + right) / 2f, y + 86, 0xFFE5BE5E, true);
        }
    }

    /**
     * Maps each menu variant to the sprite family of the same name; the switch covers all four
     * variants.
     */
    static SpriteFamilies.Layout kit(MenuLayout.Variant variant) {
        return switch (variant) {
            case REGULAR -> SpriteFamilies.Layout.REGULAR;
            case TALL -> SpriteFamilies.Layout.TALL;
            case COMPACT -> SpriteFamilies.Layout.COMPACT;
            case SURVIVAL -> SpriteFamilies.Layout.SURVIVAL;
        };
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons fall through to the caller.
        if (button != 0) return false;
        CodexLayouts.Stage st = charLayout.stage();
        // Socket clicks are ignored while an item is carried on the cursor, matching the disabled
        // accessory button.
        if (st.accCount() > 0 && Mods.curios() && !ctx.carrying()) {
            for (int i = 0; i < st.accCount(); i++) {
                int x = st.accX();
                int y = st.accY() + i * st.accPitch();
                if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                    MenuActions.openCurios();
                    return true;
                }
            }
        }
        // Quest link: hit-tested against the line guidance() draws, since it is not a TButton.
        if (charLayout.guidance() != null && QuestData.exists()) {
            Rect panel = charLayout.guidance().well();
            // The link's hit band covers panel y+82 to y+96 across the full panel width, around
            // the line drawn at y+86.
            if (mouseY >= panel.y() + 82 && mouseY < panel.y() + 96
                    && mouseX >= panel.x() && mouseX < panel.right()) {
                QuestData.openBook();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double sx, double sy) {
        CodexLayouts.Attributes at = charLayout.attributes();
        // Scrolling only applies over a single-column attribute well; multi-column layouts never
        // scroll.
        if (at != null && at.cols() == 1 && at.well().contains(mouseX, mouseY)) {
            // Each event moves one row whatever its magnitude; a positive sy (scrolling up) lowers
            // the offset toward 0.
            attrScroll = Math.max(0, attrScroll - (int) Math.signum(sy));
            return true;
        }
        return false;
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // Returns null before init has run; otherwise the checks run in a fixed priority: vitals,
        // effects, sockets, attributes, title, then fitted-text hits.
        if (charLayout == null || ctx == null) return null;
        CodexData data = ctx.data();

        CodexLayouts.Vitals v = charLayout.vitals();
        for (int i = 0; i < 4; i++) {
            int y = v.rowY() + i * v.pitch();
            // A vital's hover box runs from the label to valueRight and from 1 pixel above the
            // text to 1 pixel below its bar.
            if (mouseX >= v.labelX() && mouseX < v.valueRight()
                    && mouseY >= y - 1 && mouseY < y + v.barDy() + v.barH() + 1) {
                CodexData.Energy e = CodexData.Energy.values()[i];
                List<Component> out = new ArrayList<>();
                out.add(Component.translatable("tensura_gui.character.vital." + LONG[i]).withColor(VALUE[i]));
                out.add(Component.literal(Fmt.dec2(data.cur(e)) + " / " + Fmt.dec2(data.max(e))));
                // Shows the base and bonus only when max and base differ by more than 1e-6, e.g.
                // max 120 over base 100 shows +20.
                double delta = data.max(e) - data.base(e);
                if (Math.abs(delta) > 1e-6) {
                    out.add(Component.translatable("tensura_gui.status.base_bonus",
                            Fmt.exact(data.base(e)), (delta >= 0 ? "+" : "-") + Fmt.exact(Math.abs(delta)))
                            .withColor(Palette.muted()));
                }
                // regenPerSecond shares the row index; zero or negative regen adds no line.
                if (data.regenPerSecond[i] > 0) {
                    out.add(Component.translatable("tensura_gui.status.regen", Fmt.dec1(data.regenPerSecond[i]))
                            .withColor(0xFF6EF0A0));
                }
                // Absorption is listed only on the health row.
                if (e == CodexData.Energy.HP && data.absorption > 0) {
                    out.add(Component.translatable("tensura_gui.status.absorption", Fmt.dec1(data.absorption))
                            .withColor(0xFFFFC23D));
                }
                return out;
            }
        }

        CodexLayouts.Effects ef = charLayout.effects();
        int capacity = ef.capacity();
        for (int i = 0; i < Math.min(effects.size(), capacity); i++) {
            int col = i % ef.cols();
            int row = i / ef.cols();
            int x = ef.x0() + col * ef.colPitch();
            int y = ef.y0() + row * ef.rowPitch();
            // Chips are hit-tested at their full chip width and bare icons at 18 pixels; both are
            // 18 pixels tall.
            int w = ef.chips() ? ef.chipW() : 18;
            if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 18) {
                MobEffectInstance m = effects.get(i);
                boolean harmful = m.getEffect().value().getCategory() == MobEffectCategory.HARMFUL;
                return List.of(
                        effectName(m).withColor(harmful ? 0xFFFF6F61 : 0xFFEFE6CF),
                        Component.literal(Fmt.effectTime(m.getDuration(), m.isInfiniteDuration())));
            }
        }

        CodexLayouts.Stage st = charLayout.stage();
        if (st.accCount() > 0 && Mods.curios()) {
            for (int i = 0; i < st.accCount(); i++) {
                int x = st.accX();
                int y = st.accY() + i * st.accPitch();
                if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                    List<Component> sockets = new ArrayList<>();
                    // A filled socket shows the item's normal tooltip, an empty one shows the
                    // empty-socket text, and both end with the click hint.
                    if (i < curios.size()) sockets.addAll(Screen.getTooltipFromItem(ctx.minecraft(), curios.get(i)));
                    else sockets.add(Component.translatable("tensura_gui.character.accessory_empty"));
                    sockets.add(Component.translatable("tensura_gui.character.accessory_click").withColor(Palette.muted()));
                    return sockets;
                }
            }
        }

        CodexLayouts.Attributes at = charLayout.attributes();
        if (at != null && at.well().contains(mouseX, mouseY)) {
            CodexData.Attr attr = attrAt(data, at, mouseX, mouseY);
            // Dividers have no tooltip; rows return their attribute's source breakdown.
            if (attr != null && !attr.divider()) return CodexData.attributeSources(ctx.player(), attr);
        }

        // Title line at the top of the stage well.
        if (st.titleY() >= 0 && data.title != null
                && mouseY >= st.titleY() - 1 && mouseY < st.titleY() + 9 && st.well().contains(mouseX, mouseY)) {
            // The title tooltip lists the name, each bonus line and then the providing mod's name.
            List<Component> out = new ArrayList<>();
            out.add(Component.literal(data.title.name()).withColor(0xFFE5BE5E));
            for (String bonus : data.title.bonuses()) out.add(Component.literal(bonus).withColor(0xFFEFE6CF));
            out.add(Component.translatable("tensura_gui.tooltip.from_mod", CodexData.modName("elitetensura"))
                    .withColor(Palette.muted()));
            return out;
        }

        // Falls back to the regions recorded by fitted() during the last render; this may also
        // return null.
        return hits.at(mouseX, mouseY);
    }

    /**
     * Hit-tests the same geometry attributes() draws. In single-column mode each box runs from y-1
     * to y+pitch-1, starting at the shared scroll offset and stopping at the first entry that does
     * not fit.
     */
    private CodexData.Attr attrAt(CodexData data, CodexLayouts.Attributes at, int mouseX, int mouseY) {
        List<CodexData.Attr> attrs = attrRows(data);
        if (at.cols() == 1) {
            int y = at.y0();
            for (int i = attrScroll; i < attrs.size(); i++) {
                CodexData.Attr a = attrs.get(i);
                int pitch = a.divider() ? at.divPitch() : at.pitch();
                if (y + (a.divider() ? 7 : 9) > at.bottom()) break;
                if (mouseY >= y - 1 && mouseY < y + pitch - 1 && mouseX >= at.x() && mouseX < at.valueRight()) return a;
                y += pitch;
            }
            return null;
        }
        // Multi-column mode repeats the 5-rows-per-column placement, counting only non-divider
        // entries.
        int counted = 0;
        for (CodexData.Attr a : attrs) {
            if (a.divider()) continue;
            int col = counted / 5;
            int x = at.x() + col * at.colPitch();
            int y = at.y0() + (counted % 5) * at.pitch();
            if (mouseX >= x && mouseX < x + (at.valueRight() - at.x()) && mouseY >= y - 1 && mouseY < y + at.pitch() - 1) return a;
            counted++;
        }
        return null;
    }

    /**
     * Value colours per vital row, in the order of the first four Energy values.
     */
    private static final int[] VALUE = {0xFFFF9A7A, 0xFFC9B6FF, 0xFF4FD2FF, 0xFFFFC23D};
    /**
     * Bar ramps per vital row, in the same order as VALUE.
     */
    private static final Ramp[] RAMP = {Ramp.HP, Ramp.SHP, Ramp.MP, Ramp.AP};
    /**
     * Translation suffixes for full-width labels; tooltips always use these.
     */
    private static final String[] LONG = {"health", "shp", "magicule", "aura"};
    /**
     * Translation suffixes used when the layout asks for short labels.
     */
    private static final String[] SHORT = {"hp", "shp_short", "mp", "ap"};
}
