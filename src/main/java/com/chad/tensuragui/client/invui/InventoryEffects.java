/*
 * Keeps the player's visible status effects and draws them as a paged row of icons along the
 * bottom of an inventory screen, with an optional hint readout at the right end. tick rebuilds the
 * filtered and sorted list. render recomputes the strip bounds, the icon start and the
 * icons-per-page count from the screen edges and the hint's width, then draws. click, scroll and
 * tooltip read those stored values, so they act on the geometry of the last render. The page
 * offset is shared by all of them and goes through clamp after each change to the list, the
 * capacity or the offset.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssControls;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.TextStyles;

import io.github.manasmods.tensura.data.TensuraTags;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * The shared bottom strip: active status effects as a paged row of icons, with an optional
 * context hint drawn right-aligned beside them.
 */
public final class InventoryEffects {
    /**
     * Total height reserved at the bottom. The hit area starts 5 px below its top and is 33 px
     * tall.
     */
    private static final int HEIGHT = 44;
    /** Horizontal distance between two effect icons. */
    private static final int PITCH = 32;

    /**
     * Rebuilt from the player on every tick, so it holds no state across ticks.
     */
    private final List<MobEffectInstance> effects = new ArrayList<>();
    /**
     * Written by render and read by contains, click and cellAt. Until the first render they are
     * empty, so no point hits the strip.
     */
    private Rect bounds = Rect.EMPTY, previous = Rect.EMPTY, next = Rect.EMPTY;
    /**
     * first is the list index of the leftmost shown effect, capacity is the number of icons per
     * page (at least 1), and iconX is the left edge of the first icon cell.
     */
    private int first, capacity = 1, iconX;
    /**
     * Null or blank means no readout is drawn and the icons may use the full width.
     */
    @Nullable private String hint;

    /** {@code bottom} minus the strip height - where the screen body ends and the strip begins. */
    public static int contentHeight(int bottom) {
        // For example, a bottom of 300 gives 256.
        return bottom - HEIGHT;
    }

    public void tick(Player player) {
        effects.clear();
        // Keeps only the effects the NeoForge hook allows to render and that do not carry the
        // hidden-icon tag.
        for (var instance : player.getActiveEffects()) {
            if (ClientHooks.shouldRenderEffect(instance) && !instance.getEffect().is(TensuraTags.MobEffects.HIDDEN_ICON)) {
                effects.add(instance);
            }
        }
        // A null comparator sorts by the instances' natural ordering.
        effects.sort(null);
        // Clamps the page again, because the list may have shrunk below the current offset.
        clamp();
    }

    public void render(GuiGraphics g, EffectRenderingInventoryScreen<?> screen, int right,
                       int bottom, int mouseX, int mouseY) {
        render(g, screen, right, bottom, mouseX, mouseY, 0);
    }

    /** The context line drawn right-aligned inside the strip. */
    public void hint(@Nullable Component text) {
        // Keeps the resolved string. Passing null clears the readout.
        hint = text == null ? null : text.getString();
    }

    /**
     * @param rightInset px to cut from the strip's right end.
     */
    public void render(GuiGraphics g, EffectRenderingInventoryScreen<?> screen, int right,
                       int bottom, int mouseX, int mouseY, int rightInset) {
        render(g, screen, right, bottom, mouseX, mouseY, rightInset, 0);
    }

    /**
     * @param left the panel's left edge the strip starts from.
     */
    public void render(GuiGraphics g, EffectRenderingInventoryScreen<?> screen, int right,
                       int bottom, int mouseX, int mouseY, int rightInset, int left) {
        // Inset 8 px from each side and cut by rightInset. For example, left 0, right 200 and
        // inset 0 give x 8 and width 184. The width never goes below 0.
        bounds = new Rect(left + 8, bottom - HEIGHT + 5,
                Math.max(0, right - left - 16 - rightInset), 33);

        // backdrop, top rail and title; the hints take the right end and limit the icon row
        int y = bottom - HEIGHT + 6;
        // Right end of the top rail and of the hint readout.
        int end = right - 24 - rightInset;
        Draw.vGradient(g, left, y, right, bottom, 0x00020812, 0x8C020812);
        // Math.max keeps the rail from running backwards when the strip is narrower than its 24 px
        // start.
        RefinedKit.line(g, left + 24, y, Math.max(left + 24, end), y, 0.60f, 0xFF63D8FF, 0.12f);
        RefinedKit.diamond(g, (left + right) / 2f, y, 1.8f, 0xFF63D8FF, 0.40f);
        RefinedKit.end(g);
        float labelBase = bottom - 18;
        RefinedKit.caps(g, Component.translatable("tensura_gui.character.effects").getString(),
                left + 24, labelBase, 6.5f, 1.6f, Palette.alpha(0xFFA9B7CC, 0.70f), 0xFFFFFFFF);
        // The hints are drawn first because their left edge decides how far the icons may reach.
        float availableEnd = hints(g, end, labelBase);
        iconX = bounds.x() + 74;
        // The 70 px kept back holds the paging buttons, which start 60 px before availableEnd.
        // Example with left 0: iconX 82 and availableEnd 300 give (300 - 70 - 82) / 32 = 4.6, so 4
        // icons fit.
        capacity = Math.max(1, (int) ((availableEnd - 70f - iconX) / PITCH));
        // The capacity may have changed since the last frame, so the offset is brought back into
        // range before drawing.
        clamp();
        if (effects.isEmpty()) {
            RefinedKit.text(g, Component.translatable("tensura_gui.character.no_effects").getString(),
                    left + 78, labelBase, RefinedKit.Face.BODY, 7.5f, 0f,
                    Palette.alpha(0xFF788398, 0.80f), 0xFFFFFFFF);
        }
        // Draws at most one page, and fewer on a last page that is not full.
        for (int index = 0; index < Math.min(capacity, effects.size() - first); index++) {
            var instance = effects.get(first + index);
            int x = iconX + index * PITCH;
            int iconY = bounds.y() + 2;
            // Red for harmful effects and teal otherwise. The same colour tints the hover plate,
            // the rail and the timer.
            int color = instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                    ? 0xFFFF6F61 : 0xFF78E2D4;
            // cellAt returns a position within the page, so it is compared with the loop index and
            // not the list index.
            if (cellAt(mouseX, mouseY) == index) {
                InventoryChrome.plate(g, new Rect(x - 3, iconY, 29, 29), 1f, true, color);
            }
            // flush batched sprites before the icon is drawn directly
            SpriteBatch.flushForImmediate(g);
            // When the effect's client extension does not draw the icon itself, the vanilla 18x18
            // effect sprite is drawn instead.
            if (!IClientMobEffectExtensions.of(instance).renderInventoryIcon(
                    instance, screen, g, x + 2, iconY, 0)) {
                g.blit(x + 2, iconY, 0, 18, 18,
                        Minecraft.getInstance().getMobEffectTextures()
                                .get(instance.getEffect()));
            }
            // rail under the icon, remaining time below it
            Draw.hline(g, x + 2, iconY + 19, 18, 0.6f, Palette.alpha(color, 0.80f));
            var timer = duration(instance);
            var timerFace = TextStyles.display(timer.getString(), 0.65f);
            // The display face can be null, in which case the plain component is drawn.
            TextStyles.centered(g, timerFace == null ? timer : timerFace, x + 11, iconY + 21, color, true);
        }

        // paging buttons when the effects do not fit
        previous = next = Rect.EMPTY;
        // The buttons appear only when one page cannot hold every effect. The rectangles were
        // reset just above, so click ignores them otherwise.
        if (effects.size() > capacity) {
            // Example: availableEnd 300 puts the previous button at 240 to 260 and the next button
            // at 266 to 286.
            int buttonX = Math.round(availableEnd) - 60;
            previous = new Rect(buttonX, bounds.y() + 6, 20, 20);
            next = new Rect(buttonX + 26, bounds.y() + 6, 20, 20);
            // Each button is enabled only when there is a page in its direction.
            AbyssControls.button(g, previous, "<", false, false, first > 0,
                    previous.contains(mouseX, mouseY), 1f);
            AbyssControls.button(g, next, ">", false, false, first + capacity < effects.size(),
                    next.contains(mouseX, mouseY), 1f);
        }
    }

    /**
     * The context readout, right-aligned; a {@code TAG: text} or {@code TAG - text} part gets its
     * tag in a framed chip. Returns the x where the readout begins.
     */
    private float hints(GuiGraphics g, float end, float y) {
        // With no hint, the icons may run up to the rail's end.
        if (hint == null || hint.isBlank()) return end;
        // Parts are separated by a dash with at least two spaces on each side, or by three or more
        // spaces. For example, "Q: open   Shift - sort" splits into "Q: open" and "Shift - sort".
        // A single-spaced " - " stays inside its part.
        var parts = hint.trim().split("\\s{2,}-\\s{2,}|\\s{3,}");
        float cursor = end;
        // Walks the parts from last to first so that each is laid out leftward from the cursor.
        for (int index = parts.length - 1; index >= 0; index--) {
            var part = parts[index].trim();
            int sep = part.indexOf(" - "), colon = part.indexOf(": ");
            // A " - " separator is chosen over ": " when both occur. A separator at index 0 gives
            // no tag.
            var tag = sep > 0 ? part.substring(0, sep) : colon > 0 ? part.substring(0, colon) : null;
            // Skips the separator, 3 or 2 characters long. "Shift - sort" gives the tag "Shift"
            // and the text "sort".
            var text = tag == null ? part : part.substring(tag.length() + (sep > 0 ? 3 : 2));
            float textX = cursor - RefinedKit.width(text, RefinedKit.Face.UI, 7.5f, 0f);
            RefinedKit.text(g, text, textX, y, RefinedKit.Face.UI, 7.5f, 0f,
                    Palette.alpha(0xFF788398, 0.90f), 0xFFFFFFFF);
            if (tag != null) {
                float labelSize = RefinedKit.width(tag, RefinedKit.Face.UI, 7f, 0f);
                float width = 7f + labelSize;
                // The chip is 7 px wider than the tag label and sits 5 px left of the text.
                float boxX = textX - width - 5f;
                RefinedKit.poly(g, RefinedKit.chamfer(boxX, y - 7.5f, width, 10f, 2f),
                        true, 0.6f, 0xFFA9B7CC, 0.35f);
                RefinedKit.text(g, tag, boxX + width / 2f, y, RefinedKit.Face.UI, 7f, 0f,
                        Palette.alpha(0xFFA9B7CC, 0.90f), 0);
                textX = boxX;
            }
            // Leaves a 14 px gap before the next part to the left.
            cursor = textX - 14f;
        }
        // The value returned is the readout's left edge minus that gap, and render uses it as the
        // icons' limit.
        return cursor;
    }

    /** Hover detail for the effect under the cursor. */
    public void tooltip(GuiGraphics g, int mouseX, int mouseY) {
        int index = cellAt(mouseX, mouseY);
        // On a last page that is not full, a cell can lie past the end of the list.
        if (index < 0 || first + index >= effects.size()) return;
        var instance = effects.get(first + index);
        Component title = Component.translatable(instance.getDescriptionId());
        if (instance.getAmplifier() > 0) {
            int level = instance.getAmplifier() + 1;
            title = title.copy().append(" ").append(Component.translatableWithFallback("enchantment.level." + level, String.valueOf(level)));
        }
        boolean harmful = instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL;
        // Three lines: the effect name, its kind in the category colour, and the time left.
        g.renderComponentTooltip(TextStyles.font(), List.of(title, Component.translatable(
                        harmful ? "tensura_gui.inventory.effects.debuff" : "tensura_gui.inventory.effects.effect")
                        .withColor(harmful ? 0xFFFF6F61 : 0xFF78E2D4),
                duration(instance)), mouseX, mouseY);
    }

    public boolean contains(double mouseX, double mouseY) {
        return bounds.contains(mouseX, mouseY);
    }

    public boolean click(double mouseX, double mouseY, int button) {
        // Any click inside the strip is consumed, even when it misses the buttons or is not the
        // left button.
        if (!contains(mouseX, mouseY)) return false;
        if (button == 0) {
            // Pages by a whole page, and clamp bounds the result. With 6 effects and capacity 4,
            // next from 0 gives 4, which clamps to 2, so the last page shows effects 2 to 5.
            if (previous.contains(mouseX, mouseY)) first -= capacity;
            else if (next.contains(mouseX, mouseY)) first += capacity;
            clamp();
        }
        return true;
    }

    public boolean scroll(double mouseX, double mouseY, double scroll) {
        if (!contains(mouseX, mouseY)) return false;
        if (scroll != 0) {
            // Scrolling up moves one icon back and scrolling down moves one forward.
            first += scroll > 0 ? -1 : 1;
        }
        clamp();
        return true;
    }

    private int cellAt(double x, double y) {
        // Returns -1 outside the strip and left of the first icon.
        if (!bounds.contains(x, y) || x < iconX) return -1;
        // Example: iconX 82 and x 150 give (150 - 82) / 32 = 2.
        int index = (int) ((x - iconX) / PITCH);
        // The index may still exceed the number of effects left on the page, so callers check it
        // against the list.
        return index < capacity ? index : -1;
    }

    private void clamp() {
        // Keeps first between 0 and size minus capacity. An empty list, or one shorter than a
        // page, pins it to 0.
        first = Math.max(0, Math.min(first, Math.max(0, effects.size() - capacity)));
    }

    private static Component duration(MobEffectInstance instance) {
        var minecraft = Minecraft.getInstance();
        // Uses the current level's tick rate so the timer follows tick-rate changes, and falls
        // back to 20 when no level is loaded.
        return MobEffectUtil.formatDuration(instance, 1f, minecraft.level == null
                ? 20f : minecraft.level.tickRateManager().tickrate());
    }
}
