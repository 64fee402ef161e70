package com.chad.tensuragui.client.container;

import com.chad.tensuragui.client.compat.curios.CuriosContainerCompat;
import com.chad.tensuragui.client.compat.sbcore.SbContainerCompat;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.compat.Mods;
import com.chad.tensuragui.mixin.client.ContainerScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The chrome around the restyled containers: the navy backdrop, a drop shadow, gold pillars on
 * both sides, corner filigree, the title cartouche above the panel and the themed slot hover. It
 * is drawn only on screens whose {@link ContainerTheme.Kind} asks for chrome and only while
 * {@link ContainerTheme#chromeEnabled()}; everything else keeps vanilla's look.
 */
public final class ContainerChrome {
    /** Vanilla's white slot hover, restored where the chrome is off. */
    private static final int VANILLA_HOVER = 0x80FFFFFF;
    /** The themed slot hover: the label gold, translucent. */
    private static final int THEMED_HOVER = 0x60F0CC6E;
    /**
     * The opaque form of the hover gold, used for the cartouche's title text.
     */
    private static final int TITLE_GOLD = 0xFFF0CC6E;
    /** Pillar shaft width, and the clearance from the panel or side panel it stands beside. */
    private static final int PILLAR_W = 8;
    private static final int PILLAR_GAP = 3;
    /** The caps overhang the shaft by 1.5 px a side. */
    private static final int CAP_W = 11;
    /**
     * A pillar needs more than two caps of height, or it gets no shaft.
     */
    private static final int CAP_H = 4;
    /** The cartouche straddles the panel's top edge, 10 above it and 4 into the border. */
    private static final int PLATE_H = 14;
    private static final int PLATE_RISE = 10;
    /**
     * The narrowest cartouche; a panel too narrow for it gets none.
     */
    private static final int PLATE_MIN_W = 40;

    /**
     * Slot hover colours the screens had before the chrome retinted them; weak so a closed screen
     * drops its entry.
     */
    private static final Map<Screen, Integer> HOVER = new WeakHashMap<>();

    private ContainerChrome() {}

    /**
     * Where the chrome sits on one screen. Absent pieces are {@link Rect#EMPTY}.
     *
     * @param panel the container's own panel (gui left, top and size)
     * @param plate the title cartouche above the panel
     * @param left  the left pillar with its caps
     * @param right the right pillar with its caps
     */
    public record Layout(Rect panel, Rect plate, Rect left, Rect right) {
        /** Whether the title is drawn on a cartouche, so the in-body title is hidden. */
        public boolean cartouche() {
            return !plate.isEmpty();
        }

        /** The chrome's own pieces, outside the panel. */
        List<Rect> pieces() {
            List<Rect> out = new ArrayList<>(3);
            if (!plate.isEmpty()) out.add(plate);
            if (!left.isEmpty()) out.add(left);
            if (!right.isEmpty()) out.add(right);
            return out;
        }
    }

    /**
     * The chrome's layout on a screen, or null when the screen gets none: not a container, a kind
     * without chrome, the chrome switched off, or a screen not yet sized.
     */
    @Nullable
    public static Layout layout(@Nullable Screen screen) {
        // An unsized screen gets no chrome, so nothing is placed before the screen has been laid
        // out.
        if (!(screen instanceof AbstractContainerScreen<?> container) || screen.width <= 0 || screen.height <= 0) return null;
        if (!ContainerTheme.chromeEnabled()) return null;
        ContainerTheme.Kind kind = ContainerTheme.kind(screen);
        if (!kind.chrome()) return null;
        int left = container.getGuiLeft();
        int top = container.getGuiTop();
        // Negative sizes are clamped to 0, so the rects never get a negative width or height.
        Rect panel = new Rect(left, top, Math.max(0, container.getXSize()), Math.max(0, container.getYSize()));
        // Side panels (a storage screen's upgrade column and settings tabs, the Curios slot column)
        // push the pillars outward, so a pillar never covers a control.
        int outerLeft = panel.x();
        int outerRight = panel.right();
        boolean rightPillar = true;
        try {
            if (kind == ContainerTheme.Kind.STORAGE && Mods.sophisticatedCore()) {
                // The upgrade column's left is relative to gui left. Taking the min keeps the
                // panel edge when the column sits inside the panel.
                outerLeft = Math.min(outerLeft, left + SbContainerCompat.upgradeColumnLeft(screen));
                for (Rect side : SbContainerCompat.sideRects(screen)) {
                    // Only side rects at or right of the panel's centre widen the right edge; the
                    // left side comes from the upgrade column.
                    if (side.x() >= panel.centerX()) outerRight = Math.max(outerRight, side.right());
                }
                // An open settings tab spreads over the right side, where the pillar would stand.
                rightPillar = !SbContainerCompat.settingsTabOpen(screen);
            } else if (kind == ContainerTheme.Kind.CURIOS && Mods.curios()) {
                outerLeft = Math.min(outerLeft, left + CuriosContainerCompat.columnLeft(screen));
            }
        } catch (LinkageError | RuntimeException cause) {
            // The side panels are decoration hints only; without them the pillars hug the panel.
        }
        // For example, with outerLeft 100 the shaft starts at 89, and the capped rect starts at
        // 88, 11 wide, ending at 99.
        Rect leftPillar = pillar(outerLeft - PILLAR_GAP - PILLAR_W, panel);
        Rect rightPillarRect = rightPillar ? pillar(outerRight + PILLAR_GAP, panel) : Rect.EMPTY;
        return new Layout(panel, plate(container, kind, panel), leftPillar, rightPillarRect);
    }

    /** A pillar shaft at {@code x} down the panel's height, with the caps' overhang included. */
    private static Rect pillar(int x, Rect panel) {
        // With a panel no taller than both caps together, there is no room left for a shaft.
        if (panel.h() <= 2 * CAP_H) return Rect.EMPTY;
        return new Rect(x - (CAP_W - PILLAR_W) / 2, panel.y(), CAP_W, panel.h());
    }

    /**
     * The cartouche: sized to the title, centred over the panel. Only chrome and storage screens
     * carry one (the Curios screen keeps its own title), and only where it fits on screen.
     */
    private static Rect plate(AbstractContainerScreen<?> screen, ContainerTheme.Kind kind, Rect panel) {
        if (kind != ContainerTheme.Kind.CHROME && kind != ContainerTheme.Kind.STORAGE) return Rect.EMPTY;
        Component title = screen.getTitle();
        // A cartouche that would rise past the top of the screen (panel y under 10) is dropped.
        if (title == null || title.getString().isEmpty() || panel.y() - PLATE_RISE < 0) return Rect.EMPTY;
        // Width is the title plus 24, at least 40 and at most the panel width less 16. For
        // example, a 60 px title on a 176 panel gives min(84, 160) = 84; on a 50 panel the cap is
        // 34, so there is no plate.
        int width = Math.min(Math.max(PLATE_MIN_W, TextStyles.width(title) + 24), Math.max(0, panel.w() - 16));
        if (width < PLATE_MIN_W) return Rect.EMPTY;
        return new Rect(panel.centerX() - width / 2, panel.y() - PLATE_RISE, width, PLATE_H);
    }

    /** Whether a point lies on the chrome, which counts as inside the container for clicks. */
    public static boolean isOverChrome(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        // The layout is recomputed on every call; nothing is cached between frames.
        Layout layout = layout(screen);
        if (layout == null) return false;
        for (Rect piece : layout.pieces()) {
            if (piece.contains(mouseX, mouseY)) return true;
        }
        return false;
    }

    /** The chrome's pieces outside the panel, for JEI to keep clear of; empty without chrome. */
    public static List<Rect> extraAreas(Screen screen) {
        Layout layout = layout(screen);
        return layout == null ? List.of() : layout.pieces();
    }

    /**
     * The status effect column of a Curios screen, where vanilla draws it right of the panel,
     * moved past the right pillar when the chrome stands one there; empty otherwise.
     */
    public static List<Rect> curiosEffectAreas(Screen screen) {
        if (!Mods.curios() || !(screen instanceof AbstractContainerScreen<?> container)
                || ContainerTheme.kind(screen) != ContainerTheme.Kind.CURIOS) return List.of();
        var player = Minecraft.getInstance().player;
        if (player == null) return List.of();
        int shown = 0;
        for (MobEffectInstance effect : player.getActiveEffects()) {
            // Only effects the client hooks would draw are counted, so hidden effects don't
            // reserve space.
            if (ClientHooks.shouldRenderEffect(effect)) shown++;
        }
        // Vanilla starts the effect column 2 px right of the panel.
        int x = container.getGuiLeft() + container.getXSize() + 2;
        int space = screen.width - x;
        // Vanilla draws no effects in under 32 px.
        if (shown == 0 || space < 32) return List.of();
        int shift = effectShift(screen);
        x += shift;
        space -= shift;
        // Full 120 px entries where the space allows them, otherwise the 32 px compact icons, as
        // effects() decides for the shifted column.
        int width = space >= 120 ? 120 : 32;
        // Vanilla's spacing: 33 px a row, squeezed into 132 px past five effects.
        int step = shown > 5 ? 132 / (shown - 1) : 33;
        return List.of(new Rect(x, container.getGuiTop(), width, (shown - 1) * step + 32));
    }

    /** How far the effect column moves right to clear the right pillar. */
    private static int effectShift(Screen screen) {
        Layout layout = layout(screen);
        // For example, with the panel's right edge at 300 the right pillar's rect spans 302 to
        // 313, so the shift is 13.
        return layout == null || layout.right().isEmpty() ? 0 : layout.right().right() - layout.panel().right();
    }

    // -- hooks, registered by ContainerClient --

    /** The navy backdrop over vanilla's dimming and the panel's drop shadow and pillars, under the panel. */
    static void backdrop(ScreenEvent.BackgroundRendered event) {
        Screen screen = event.getScreen();
        Layout layout = layout(screen);
        if (layout == null) return;
        GuiGraphics g = event.getGuiGraphics();
        // Navy deepens from 55% alpha at the top to 80% at the bottom, covering vanilla's dimming.
        Draw.vGradient(g, 0, 0, screen.width, screen.height,
                Palette.alpha(Palette.MIDNIGHT_NAVY, 0.55F), Palette.alpha(Palette.MIDNIGHT_NAVY, 0.80F));
        Rect panel = layout.panel();
        // The shadow starts 4 left and 3 above the panel and reaches 8 past its right edge and 9
        // below it.
        Draw.sprite(g, Sprites.Menu.WINDOW_SHADOW, panel.x() - 4, panel.y() - 3, panel.w() + 12, panel.h() + 12);
        pillar(g, layout.left());
        pillar(g, layout.right());
    }

    private static void pillar(GuiGraphics g, Rect r) {
        if (r.isEmpty()) return;
        int shaftX = r.x() + (CAP_W - PILLAR_W) / 2;
        // The shaft fills only the span between the two caps.
        Draw.sprite(g, Sprites.Menu.CONTAINER_PILLAR, shaftX, r.y() + CAP_H, PILLAR_W, r.h() - 2 * CAP_H);
        Draw.sprite(g, Sprites.Menu.CONTAINER_PILLAR_CAP, r.x(), r.y(), CAP_W, CAP_H);
        Draw.sprite(g, Sprites.Menu.CONTAINER_PILLAR_CAP, r.x(), r.bottom() - CAP_H, CAP_W, CAP_H);
    }

    /** Corner filigree and the title cartouche, over the panel and under its slots. */
    static void frame(ContainerScreenEvent.Render.Background event) {
        AbstractContainerScreen<?> screen = event.getContainerScreen();
        Layout layout = layout(screen);
        if (layout == null) return;
        GuiGraphics g = event.getGuiGraphics();
        Rect panel = layout.panel();
        // The corner sprite's width serves as its height too, so the sprite is taken as square.
        int size = Sprites.Menu.CONTAINER_CORNER.w();
        // Each corner straddles the panel's corner, mirrored so its flourish points outward.
        int half = size / 2;
        Draw.spriteFlipped(g, Sprites.Menu.CONTAINER_CORNER, panel.x() - half, panel.y() - half, false, false);
        Draw.spriteFlipped(g, Sprites.Menu.CONTAINER_CORNER, panel.right() - half, panel.y() - half, true, false);
        Draw.spriteFlipped(g, Sprites.Menu.CONTAINER_CORNER, panel.x() - half, panel.bottom() - half, false, true);
        Draw.spriteFlipped(g, Sprites.Menu.CONTAINER_CORNER, panel.right() - half, panel.bottom() - half, true, true);
        if (layout.cartouche()) {
            Rect plate = layout.plate();
            Draw.sprite(g, Sprites.Menu.CONTAINER_TITLEPLATE, plate);
            // Rebuilt as literal text so it can be shortened to the plate less 16 px of padding;
            // the title's style is copied onto it.
            Component title = Component.literal(TextStyles.ellipsize(screen.getTitle().getString(), plate.w() - 16))
                    .withStyle(screen.getTitle().getStyle());
            // Centred for 8 px text. For example, a 14 px plate puts the text 3 px below its top.
            TextStyles.centered(g, title, plate.centerX(), plate.y() + (plate.h() - 8) / 2F, TITLE_GOLD, false);
        }
    }

    /** The themed slot hover while the chrome is on, the screen's own colour otherwise. */
    static void hover(ScreenEvent.Render.Pre event) {
        // Screens whose kind has no chrome never have their slot colour touched.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || !ContainerTheme.kind(screen).chrome()) return;
        ContainerScreenAccessor access = (ContainerScreenAccessor) screen;
        // The screen's own colour is kept the first time it is seen, to be given back later.
        Integer own = HOVER.computeIfAbsent(screen, s -> access.tensuraInterface$getSlotColor());
        // The themed colour applies only while a layout exists; otherwise the kept colour is
        // restored. If the getter returns null, no entry is stored and vanilla's white is used.
        access.tensuraInterface$setSlotColor(layout(screen) != null ? THEMED_HOVER : own == null ? VANILLA_HOVER : own);
    }

    /** Moves a Curios screen's effect column past the right pillar. */
    static void effects(ScreenEvent.RenderInventoryMobEffects event) {
        int shift = effectShift(event.getScreen());
        if (shift <= 0) return;
        event.setHorizontalOffset(event.getHorizontalOffset() + shift);
        // Below 120 px after the shift the column turns compact, matching the 32 px area
        // curiosEffectAreas reports.
        if (event.getAvailableSpace() - shift < 120) event.setCompact(true);
    }
}
