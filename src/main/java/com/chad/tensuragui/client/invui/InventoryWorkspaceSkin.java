/*
 * Draws the inventory workspace screen for every non-reference InvUiStyle. draw paints a
 * style-specific backdrop, then the ornaments and header, then one widget for each hit the layout
 * holds. After that come the page plate and, on the CHARACTER page, the equipment, crafting, pack,
 * hotbar and attribute groups, followed by the hero panel, the held-item card and a footer. Each
 * movable region is drawn inside piece, which shifts the pose by that part's offset from MAIN, so
 * layout coordinates stay in MAIN space. Vector decorations are rasterised into MaskTextures
 * sprites keyed by shape and supersampled size, then drawn per layer with a tint. The public
 * helpers only need graphics and a rect or position.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.frontend.SettingsControls;
import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.invui.layout.AstralUi;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;
import com.chad.tensuragui.client.ui.AbyssControls;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.VectorMask;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.compat.Mods;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/** Shared drawing primitives for the inventory workspace. */
public final class InventoryWorkspaceSkin {
    /**
     * One status line shared by every message call; message overwrites its context and idle text
     * before each render, so nothing from the previous message carries over.
     */
    private static final SageLine STATUS = new SageLine();
    /**
     * ARGB colours shared by the helpers: LINE for dividers and outlines, TEXT for primary text,
     * MUTED for inactive or secondary text.
     */
    public static final int LINE = 0xFF1C6E8C, TEXT = 0xFFF4F1E8, MUTED = 0xFFA9B7CC;

    /**
     * Static-only holder; never instantiated.
     */
    private InventoryWorkspaceSkin() {}

    /**
     * Later draws overlay earlier ones: backdrop, ornaments and header first, then tabs and
     * actions, page plate, character groups, hero, inspect card and footer. The view supplies the
     * page, mouse position, player and optional mod data.
     */
    public static void draw(GuiGraphics graphics, InventoryWorkspaceLayout layout, SurvivalLayout.View view) {
        // Reference layouts are drawn entirely by RefinedStyle and return here.
        if (layout.reference) {
            RefinedStyle.draw(graphics, layout, view);
            return;
        }
        Rect frame = layout.frame, content = layout.content, hero = layout.hero;
        // SLASH gets a slanted panel, ORB_FAN a quarter-circle fan and MAGIC_CIRCLE a full disc
        // (the arc flag is true only for ORB_FAN). Other styles first try
        // InventoryWorkspaceFrames.draw, and the plain plate is painted only when that returns
        // false; BORDER_BELT's plate uses the lighter 0.82 strength.
        if (layout.style == InvUiStyle.SLASH) {
            slash(graphics, frame);
        } else if (layout.style == InvUiStyle.ORB_FAN || layout.style == InvUiStyle.MAGIC_CIRCLE) {
            curvedPanel(graphics, frame, layout.style == InvUiStyle.ORB_FAN);
        } else if (layout.reference && layout.style != InvUiStyle.ASTRAL_MAP) {
            panel(graphics, frame, 0.97F);
        } else if (!InventoryWorkspaceFrames.draw(graphics, layout, view.page)) {
            panel(graphics, frame, layout.style == InvUiStyle.BORDER_BELT ? 0.82F : 0.96F);
        }
        if (layout.reference) InventoryReferenceArt.ornament(graphics, layout);
        else ornament(graphics, layout);
        header(graphics, layout, view.page);

        // hits and hitPart are parallel lists, so index i picks both the clickable rectangle and
        // the layout part it belongs to.
        for (int i = 0; i < layout.hits.size(); i++) {
            Hit hit = layout.hits.get(i);
            boolean tab = hit.kind() == Hit.Kind.TAB;
            // hit.index() indexes tabs for TAB hits and actions otherwise. For tabs it is also
            // used as an InventoryPage ordinal, so the tab list must follow the enum order.
            SurvivalLayout.Entry entry = tab ? layout.tabs.get(hit.index()) : layout.actions.get(hit.index());
            Rect rect = new Rect(hit.x(), hit.y(), hit.w(), hit.h());
            LayoutParts.Part part = layout.hitPart.get(i);
            // Hit rectangles are in MAIN coordinates, but piece draws them shifted by the part's
            // offset from MAIN. The mouse is shifted back by the same delta so hover matches what
            // is on screen: part ox 40 and MAIN ox 10 give dx 30, and a mouse at x 130 is tested
            // as 100.
            int dx = layout.parts.ox(part) - layout.parts.ox(LayoutParts.Part.MAIN);
            int dy = layout.parts.oy(part) - layout.parts.oy(LayoutParts.Part.MAIN);
            boolean hover = hit.contains(view.mouseX - dx, view.mouseY - dy);
            // The lambda runs inside piece's translated pose, so rect is drawn at its MAIN
            // coordinates and moves with the part.
            piece(graphics, layout, part, () -> {
                // Branch order matters. Reference round-tab styles get referenceTab and ASTRAL_MAP
                // gets a galaxy socket. Any other tab goes to tab, whose last flag picks the round
                // glyph-only form for CATALOGUE, MAGIC_CIRCLE, ORB_FAN, or a vertical
                // distinct-family layout. Non-tab hits become controls with the entry's label and
                // icon.
                if (tab && layout.reference && (layout.style == InvUiStyle.ORB_FAN
                        || layout.style == InvUiStyle.ARMORY || layout.style == InvUiStyle.MAGIC_CIRCLE))
                    referenceTab(graphics, layout, rect, InventoryPage.values()[hit.index()],
                            hit.index() == view.page.ordinal(), hover);
                else if (tab && layout.style == InvUiStyle.ASTRAL_MAP) {
                    // Astral tabs show a galaxy socket, the page glyph and a caption 6 px below
                    // the rect; active or hovered tabs draw at full strength.
                    InventoryPage page = InventoryPage.values()[hit.index()];
                    boolean active = hit.index() == view.page.ordinal();
                    AstralUi.galaxy(graphics, rect.centerX(), rect.centerY(), active, hover);
                    InventoryChrome.glyph(graphics, page, rect.centerX(), rect.centerY(), 7,
                            InventoryChrome.accent(page), active || hover ? 1 : 0.8F);
                    InvUiArt.fittedCentered(graphics, display(page.title(), 8),
                            rect.centerX(), rect.bottom() + 6, 100, active ? TEXT : MUTED, false);
                }
                else if (tab) tab(graphics, rect, InventoryPage.values()[hit.index()],
                        hit.index() == view.page.ordinal(), hover,
                        layout.style == InvUiStyle.CATALOGUE || layout.style == InvUiStyle.MAGIC_CIRCLE
                                || layout.style == InvUiStyle.ORB_FAN || layout.distinctFamily() && layout.vertical);
                else control(graphics, rect, entry.label(), false, hover, entry.icon());
            });
        }
        // The page plate is skipped on CHARACTER and on the two circular styles. Otherwise it
        // wraps the content rect, 9 px wider on the left, 8 px higher, and 18 and 17 px larger
        // overall: a 100×200 content rect gives a 118×217 plate.
        if (view.page != InventoryPage.CHARACTER && layout.style != InvUiStyle.MAGIC_CIRCLE
                && layout.style != InvUiStyle.ORB_FAN) {
            // Distinct-family layouts let InventoryWorkspaceFrames draw their own page frame
            // instead of the generic plate.
            if (layout.distinctFamily())
                InventoryWorkspaceFrames.page(graphics, layout, view.page);
            else InventoryChrome.plate(graphics,
                    new Rect(content.x() - 9, content.y() - 8, content.w() + 18, content.h() + 17),
                    0.88F, true, InventoryChrome.accent(view.page));
        }
        // Plain styles with a hero area get a thin divider 12 px left of it; decorated styles and
        // families already separate the hero themselves.
        if (!layout.distinctFamily() && hero.w() > 0 && layout.style != InvUiStyle.SLASH
                && layout.style != InvUiStyle.CATALOGUE && layout.style != InvUiStyle.MAGIC_CIRCLE
                && layout.style != InvUiStyle.ORB_FAN)
            Draw.vline(graphics, hero.x() - 12, hero.y(), hero.h(), 0.5F, Palette.alpha(LINE, 0.75F));
        // Only the CHARACTER page shows the slot groups and attribute cards.
        if (view.page == InventoryPage.CHARACTER) {
            // Same compact rule as slotGroup uses (family flag, or no hero, or content under 210
            // tall), so section titles sit at the offsets that match the compartment heights.
            boolean compact = layout.distinctFamily() ? layout.familyCompact
                    : layout.hero.w() == 0 || layout.content.h() < 210;
            // Equipment is slot group 5–8; slotGroup adds slot 45 to its bounds when start is 5.
            // The header space is 22 px when compact, 30 otherwise.
            piece(graphics, layout, LayoutParts.Part.EQUIPMENT, () -> {
                if (layout.reference) InventoryReferenceArt.equipment(graphics, layout);
                if (layout.style != InvUiStyle.ORB_FAN || layout.reference)
                    slotGroup(graphics, layout, 5, 4, compact ? 22 : 30);
                // gearWidth holds the x of slot 5 and is used as the section's left edge.
                int gearWidth = layout.sx[5];
                // Non-orb styles give the gear title a width of at least 48 that reaches to 14 px
                // before the crafting area, capped at slot 45's right edge plus 2. ARMORY uses a
                // fixed 32 when not compact. Example: sx[5] 100, craftX 200 and sx[45] 150 give
                // min(max(48, 86), 68) = 68.
                if (layout.reference && layout.style == InvUiStyle.ORB_FAN)
                    section(graphics, Component.translatable("tensura_gui.inv.gear"),
                            gearWidth - 6, layout.gearY - 25, 30);
                else if (layout.style == InvUiStyle.ORB_FAN)
                    section(graphics, Component.translatable("tensura_gui.inv.gear"),
                            frame.x() + 38, layout.sy[5] - 24, 48);
                else if (layout.style != InvUiStyle.ASTRAL_MAP) section(graphics,
                        Component.translatable("tensura_gui.inv.gear"), gearWidth - 2, layout.gearY - (compact ? 18 : 24),
                        layout.style == InvUiStyle.ARMORY && !layout.familyCompact ? 32
                                : Math.min(Math.max(48, layout.craftX - gearWidth - 14),
                                layout.sx[45] + 18 - gearWidth));
            });
            // Crafting covers slot indices 0–4; the title spans from craftX to the right edge of
            // slot 0.
            piece(graphics, layout, LayoutParts.Part.CRAFTING, () -> {
                if (layout.style != InvUiStyle.ORB_FAN || layout.reference)
                    slotGroup(graphics, layout, 0, 5, compact ? 22 : 30);
                int width = layout.sx[0] + 16 - layout.craftX;
                // A narrow ORB_FAN frame (under 400 wide) pins the title width to 42.
                if (layout.style == InvUiStyle.ORB_FAN && frame.w() < 400) width = 42;
                // The title sits 24 px above the grid when there is room and 18 px when compact or
                // on a narrow ORB_FAN frame.
                section(graphics, Component.translatable("tensura_gui.inv.crafting"),
                        layout.craftX - 2, layout.craftY - (!compact && (layout.style != InvUiStyle.ORB_FAN
                                || frame.w() >= 400) ? 24 : 18), width + 2);
                // A right-pointing chevron placed craftPitch + 25 px right of craftX, vertically
                // half a pitch plus 8 px below craftY.
                InvUiArt.chevron(graphics, layout.craftX + layout.craftPitch + 25,
                        layout.craftY + layout.craftPitch / 2F + 8, 1, 3, 0xFF63D8FF);
            });
            // Pack and hotbar groups are omitted for non-reference ORB_FAN.
            if (layout.style != InvUiStyle.ORB_FAN || layout.reference) {
                piece(graphics, layout, LayoutParts.Part.PACK, () -> {
                    if (layout.reference) InventoryReferenceArt.pack(graphics, layout);
                    slotGroup(graphics, layout, 9, 27, compact ? 24 : 30);
                    if (layout.style == InvUiStyle.ASTRAL_MAP)
                        InvUiArt.fittedCentered(graphics, display(
                                        Component.translatable("tensura_gui.inv.pack"), 12),
                                layout.orbit.centerX(), layout.orbit.y() - 22,
                                layout.orbit.w(), TEXT, false);
                    else if (layout.style != InvUiStyle.ORB_FAN) section(graphics,
                            Component.translatable("tensura_gui.inv.pack"), layout.packX - (layout.reference ? 8 : 2),
                            layout.packY - (compact ? 18 : 26), layout.columns * layout.pitch - 6);
                    // Counts filled stacks in player inventory indices 9 through 35, the 27
                    // non-hotbar main slots, for the "used / 27" readout.
                    int used = 0;
                    // Empty stacks are skipped by isEmpty, so a half-full pack with 13 occupied
                    // slots reads "13 / 27".
                    for (int slot = 9; slot < 36; slot++) if (!view.player.getInventory().getItem(slot).isEmpty()) used++;
                    if (layout.style == InvUiStyle.ASTRAL_MAP)
                        InvUiArt.fittedCentered(graphics, display(Component.literal(used + " / 27"), 9),
                                layout.orbit.centerX(), layout.orbit.bottom() + 7, 100, 0xFF78E2D4, false);
                    else if (layout.style != InvUiStyle.CATALOGUE && layout.style != InvUiStyle.ORB_FAN)
                        TextStyles.right(graphics, display(Component.literal(used + " / 27"), 8),
                                layout.packX + layout.columns * layout.pitch - 9, layout.packY - (compact ? 18 : 26),
                                0xFF78E2D4, false);
                });
                // Hotbar is slot group 36–44. ASTRAL_MAP reserves only 9 px of header space
                // because it draws no hotbar title.
                piece(graphics, layout, LayoutParts.Part.HOTBAR, () -> {
                    slotGroup(graphics, layout, 36, 9, layout.style == InvUiStyle.ASTRAL_MAP ? 9 : compact ? 22 : 26);
                    // The hotbar title spans from slot 36 to 2 px past slot 44's right edge.
                    if (layout.style != InvUiStyle.ASTRAL_MAP
                            && (!layout.reference || layout.style != InvUiStyle.ORB_FAN)) section(graphics,
                            Component.translatable("tensura_gui.inv.hotbar"), layout.sx[36] - (layout.reference ? 8 : 2),
                            layout.sy[36] - (compact ? 18 : 26), layout.sx[44] + 18 - layout.sx[36]);
                });
            }
            // The attributes card draws nothing when the metrics rect has zero height.
            piece(graphics, layout, LayoutParts.Part.ATTRIBUTES, () -> physical(graphics, layout, view));
        }
        // The hero panel appears on every page whenever the layout reserved hero width.
        if (hero.w() > 0) piece(graphics, layout, LayoutParts.Part.PLAYER, () -> hero(graphics, layout, view));
        // The inspect card shows the stack at inventory index view.held, only on CHARACTER and
        // only when a focus rect exists.
        if (layout.focus.w() > 0 && view.page == InventoryPage.CHARACTER)
            piece(graphics, layout, LayoutParts.Part.INSPECT, () -> heldItem(graphics, layout.focus,
                    view.player.getInventory().getItem(view.held), layout));
        // The footer hint key is derived from the page key. On MAP it switches to the native-map
        // text when the tensura_chunks mod is loaded.
        String footer = "tensura_gui.inventory.footer." + view.page.key;
        if (view.page == InventoryPage.MAP && Mods.isLoaded("tensura_chunks"))
            footer = "tensura_gui.inventory.footer.native_map";
        // Footer placement depends on style. Circular reference styles centre it under the frame,
        // clamped to 10 px above the screen bottom; MAGIC_CIRCLE centres a 200 px box; ORB_FAN
        // starts 94 px in to clear the fan's corner sigil.
        if (layout.reference && (layout.style == InvUiStyle.MAGIC_CIRCLE || layout.style == InvUiStyle.ORB_FAN))
            InvUiArt.containedCentered(graphics, display(
                            Component.translatable(footer), 8), frame.centerX(),
                    Math.min(layout.h - 10, frame.bottom() + 4), frame.w() - 30, TEXT);
        else if (layout.reference) label(graphics, footer, frame.x() + 20, Math.min(layout.h - 11,
                        frame.bottom() - 12), Math.max(200, frame.w() - 40), 8, TEXT);
        else if (layout.style == InvUiStyle.MAGIC_CIRCLE)
            label(graphics, footer, frame.x() + frame.w() / 2F - 100, frame.bottom() - 24, 200, 8, 0xFF788398);
        else if (layout.style == InvUiStyle.ORB_FAN)
            label(graphics, footer, frame.x() + 94, frame.bottom() - 14, frame.w() - 114, 8, 0xFF788398);
        else label(graphics, footer, frame.x() + 20, frame.bottom() - 14, frame.w() - 40, 8, 0xFF788398);
    }

    /**
     * Runs one part's drawing inside a pose shifted by that part's offset from MAIN.
     */
    private static void piece(GuiGraphics graphics, InventoryWorkspaceLayout layout,
                              LayoutParts.Part part, Runnable draw) {
        // Registers the part's plate before drawing.
        layout.parts.plate(part);
        graphics.pose().pushPose();
        // The finally block pops even if draw throws, so the pose stack stays balanced for the
        // rest of the frame.
        try {
            graphics.pose().translate(
                    layout.parts.ox(part) - layout.parts.ox(LayoutParts.Part.MAIN),
                    layout.parts.oy(part) - layout.parts.oy(LayoutParts.Part.MAIN), 0);
            draw.run();
        } finally { graphics.pose().popPose(); }
    }
    /**
     * Builds a fan (arc true) or disc backdrop as a supersampled sprite with four alpha layers,
     * then tints and stacks them.
     */
    private static void curvedPanel(GuiGraphics graphics, Rect rect, boolean arc) {
        // ss is the mask supersampling factor. The sprite adds 6 px on each side so the glow and
        // outer stroke are not clipped: a 300×200 rect at ss 2 becomes 624×424 pixels.
        int ss = MaskTextures.scale(); int width = (rect.w() + 12) * ss, height = (rect.h() + 12) * ss;
        // The key includes the arc flag and pixel size, so different frame sizes never share a
        // sprite.
        MaskTextures.Sprite sprite = MaskTextures.get("inventory_shape/refined/" + arc + "/"
                + width + "x" + height, width, height, () -> {
            // For the fan, the centre is the rect's bottom-left corner and the radius is the rect
            // width. For the disc, the centre is the rect's middle and the radius is half the
            // smaller side. All values are in sprite pixels.
            float pad = 6 * ss, scale = (arc ? rect.w() : Math.min(rect.w(), rect.h()) / 2F) * ss,
                    cx = pad + (arc ? 0 : rect.w() / 2F * ss),
                    cy = pad + (arc ? rect.h() : rect.h() / 2F) * ss;
            VectorMask.Path shape = new VectorMask.Path();
            // Angles run clockwise from straight up: a = 0 is the top point and a = π/2 the right
            // point. The fan starts at the centre and goes up, so closing the path makes a pie
            // slice.
            if (arc) shape.moveTo(cx, cy).lineTo(cx, cy - scale);
            // About one vertex per 0.8 pixels of arc. A disc with a 100 px radius needs
            // ceil(2π·100/0.8) = 786 steps.
            int steps = (int) Math.ceil((arc ? Math.PI / 2 : Math.PI * 2) * scale / 0.8);
            for (int i = 0; i <= steps; i++) {
                double a = (arc ? Math.PI / 2 : Math.PI * 2) * i / steps;
                float x = cx + (float) Math.sin(a) * scale, y = cy - (float) Math.cos(a) * scale;
                // The disc opens its path at the first vertex; the fan already began at the
                // centre, so it only continues the line.
                if (i == 0 && !arc) shape.moveTo(x, y); else shape.lineTo(x, y);
            }
            shape.close();
            // Three masks: a near-opaque fill, the crisp outline and a soft outer glow.
            VectorMask fill = new VectorMask(width, height), stroke = new VectorMask(width, height),
                    glow = new VectorMask(width, height);
            fill.fill(shape, 0.96F); stroke.stroke(shape, 0.7F * ss, 1); glow.glow(shape, 2 * ss, 0.4F);
            // A thinner inner ring 8 px (unscaled) inside the edge. It is its own path, so it is
            // never joined to the outline.
            VectorMask.Path inner = new VectorMask.Path();
            for (int i = 0; i <= steps; i++) {
                double a = (arc ? Math.PI / 2 : Math.PI * 2) * i / steps;
                float x = cx + (float) Math.sin(a) * (scale - 8 * ss), y = cy - (float) Math.cos(a) * (scale - 8 * ss);
                if (i == 0) inner.moveTo(x, y); else inner.lineTo(x, y);
            }
            stroke.stroke(inner, 0.4F * ss, 0.6F);
            // The fan alone gets 18 five-degree segments covering the full 90°, each trimmed by
            // small gaps; every third segment is brighter.
            if (arc) for (int i = 0; i < 18; i++) {
                double a = Math.PI * i / 36;
                VectorMask.Path arcPath = new VectorMask.Path();
                InventoryChrome.circle(arcPath, cx, cy, scale - 3 * ss, a + 0.012, a + Math.PI / 36 - 0.022);
                stroke.stroke(arcPath, 1.25F * ss, i % 3 == 0 ? 0.9F : 0.4F);
                glow.glow(arcPath, 2.5F * ss, 0.18F);
            }
            // Short radial ticks from 4 to 7 px inside the edge, centred in equal slices: 14 on
            // the fan, 32 on the disc.
            for (int i = 0; i < (arc ? 14 : 32); i++) {
                double a = (arc ? Math.PI / 2 : Math.PI * 2) * (i + 0.5) / (arc ? 14 : 32);
                float sa = (float) Math.sin(a), ca = (float) Math.cos(a);
                // Each tick is a separate two-point path stroked on its own.
                stroke.stroke(new VectorMask.Path().moveTo(cx + sa * (scale - 4 * ss), cy - ca * (scale - 4 * ss))
                        .lineTo(cx + sa * (scale - 7 * ss), cy - ca * (scale - 7 * ss)),
                        0.7F * ss, 0.75F);
            }
            // The shadow is a copy of the fill alpha fading linearly from 0.7 at the top row to 0
            // at the bottom. The clone keeps the fill layer unchanged.
            float[] shadow = fill.alpha().clone();
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++)
                shadow[y * width + x] *= 0.7F * (1 - (float) y / height);
            // Layer indices: 0 fill, 1 outline, 2 glow, 3 shadow. The draws below rely on this
            // order.
            return new float[][]{fill.alpha(), stroke.alpha(), glow.alpha(), shadow};
        });
        // Every layer is placed 6 px up and left to cancel the sprite padding. The dark fill goes
        // first, then the shadow tint, glow and outline on top.
        MaskTextures.draw(graphics, sprite, 0, rect.x() - 6, rect.y() - 6, 0xFF0B141D, 1);
        MaskTextures.draw(graphics, sprite, 3, rect.x() - 6, rect.y() - 6, 0xFF102C48, 0.45F);
        MaskTextures.draw(graphics, sprite, 2, rect.x() - 6, rect.y() - 6, 0xFF168BFF, 1);
        MaskTextures.draw(graphics, sprite, 1, rect.x() - 6, rect.y() - 6, 0xFF63D8FF, 1);
    }
    /**
     * Extra per-style decoration around the frame; distinct-family layouts draw none.
     */
    private static void ornament(GuiGraphics graphics, InventoryWorkspaceLayout layout) {
        if (layout.distinctFamily()) return;
        Rect frame = layout.frame;
        // Tall frames (over 260) of the rectangular styles get five faint runes on the right edge,
        // 17 px apart and centred on mid-height, at offsets −34 to +34.
        if (layout.style != InvUiStyle.SLASH && layout.style != InvUiStyle.MAGIC_CIRCLE
                && layout.style != InvUiStyle.ORB_FAN && frame.h() > 260)
            for (int i = 0; i < 5; i++) RunicSkin.glyph(graphics, i + 3, frame.right() - 7,
                    frame.y() + frame.h() * 0.5F + (i - 2) * 17, 6, 0.26F, 0);
        // Each style adds its own accents; styles not listed get nothing more.
        switch (layout.style) {
            // The fan's corner sigil sits 54 px in from the bottom-left.
            case ORB_FAN -> {
                sigil(graphics, frame.x() + 54, frame.bottom() - 54, 44, 0.7F);
                for (int i = 0; i < 12; i++) {
                    // Twelve runes follow the fan's rim at radius w − 22, from 5° to 5 + 11·7.1 =
                    // 83.1°, so all stay inside the quarter circle.
                    double a = Math.toRadians(5 + i * 7.1);
                    RunicSkin.glyph(graphics, i, frame.x() + (float) Math.sin(a) * (frame.w() - 22),
                            frame.bottom() - (float) Math.cos(a) * (frame.w() - 22), 8, 0.45F, 0);
                }
                // Three concentric quarter arcs at radii 108, 126 and 144 around a point near the
                // bottom-left corner.
                for (int i = 0; i < 3; i++) Draw.arc(graphics, frame.x() + 24, frame.bottom() - 32,
                        108 + i * 18, 108.5F + i * 18, 0,
                        Math.PI / 2, Palette.alpha(LINE, 0.5F));
            }
            // A faint sigil sits behind the hero model, 83 px below the hero top, with four
            // diamonds 65 px apart on the right edge.
            case ASTRAL_MAP -> {
                sigil(graphics, layout.hero.x() + layout.hero.w() / 2F, layout.hero.y() + 83, 105, 0.3F);
                for (int i = 0; i < 4; i++) diamond(graphics, frame.right() - 7,
                        frame.y() + 100 + i * 65, 3, 0xFF63D8FF);
            }
            // An inner outline inset 8 px, and six diamonds at the sevenths of the bottom edge.
            case BORDER_BELT -> {
                Draw.outline(graphics, frame.x() + 8, frame.y() + 8, frame.w() - 16,
                        frame.h() - 16, 0.5F, Palette.alpha(LINE, 0.5F));
                for (int i = 0; i < 6; i++) diamond(graphics, frame.x() + frame.w() * (i + 1) / 7F,
                        frame.bottom(), 2, 0xFF63D8FF);
            }
            // An accent line just above the frame and three fading lines below it.
            case BUILDERS_DOCK -> {
                Draw.hline(graphics, frame.x() + 24, frame.y() - 4, frame.w() - 48, 1, 0xFF63D8FF);
                for (int i = 0; i < 3; i++) Draw.hline(graphics, frame.x() + 12, frame.bottom() + 3 + i * 3,
                        frame.w() - 24, 0.5F, Palette.alpha(LINE, 0.8F - i * 0.2F));
            }
            // A divider 12 px left of the content and a small stack of shrinking dashes near the
            // top-right corner.
            case ARMORY -> {
                Draw.vline(graphics, layout.content.x() - 12, frame.y() + 54, frame.h() - 78, 0.5F, LINE);
                for (int i = 0; i < 5; i++) Draw.hline(graphics, frame.right() - 20, frame.y() + 15 + i * 3,
                        8 - i, 0.6F, 0xFF8FF3FF);
            }
            // A shelf line under the frame with a diamond at its left end.
            case TREASURY_SHELVES -> {
                Draw.hline(graphics, frame.x() + 8, frame.bottom() + 4, frame.w() - 16, 1, LINE);
                diamond(graphics, frame.x() + 8, frame.bottom() + 4, 3, 0xFF63D8FF);
            }
            // CATALOGUE gets one divider 57 px in from the left edge.
            case CATALOGUE -> Draw.vline(graphics, frame.x() + 57, frame.y() + 42, frame.h() - 70, 0.5F, LINE);
            default -> {}
        }
    }
    /**
     * Slanted SLASH backdrop: a quad whose top edge reaches wedge px further right than its
     * bottom, with the edge decorated along the slope.
     */
    private static void slash(GuiGraphics graphics, Rect rect) {
        // Translating to the rect origin lets all geometry below use local coordinates.
        graphics.pose().pushPose(); graphics.pose().translate(rect.x(), rect.y(), 0);
        // The slant's overhang is 19% of the height, so a 200 px tall panel overhangs by 38 px at
        // the top.
        float wedge = rect.h() * 0.19F;
        VertexConsumer buffer = GuiShapes.buffer(graphics);
        Matrix4f m = graphics.pose().last().pose();
        // Quad corners: top-left, bottom-left, bottom-right, then top-right pushed out by wedge.
        // The top is lighter than the bottom, giving a vertical gradient.
        buffer.addVertex(m, 0, 0, 0).setColor(Palette.alpha(0xFF0B141D, 0.95F));
        buffer.addVertex(m, 0, rect.h(), 0).setColor(Palette.alpha(0xFF020A18, 0.95F));
        buffer.addVertex(m, rect.w(), rect.h(), 0).setColor(Palette.alpha(0xFF020A18, 0.95F));
        buffer.addVertex(m, rect.w() + wedge, 0, 0).setColor(Palette.alpha(0xFF0B141D, 0.95F));
        // Flushes the quad before the lines are drawn over it.
        Draw.endGeom(graphics);
        // top and bottom are the x of the slanted edge at y 0 and y h. The glow, bright edge and
        // thin inner line are drawn at +4, 0 and −5 px from it.
        float top = rect.w() + wedge, bottom = rect.w();
        Draw.line(graphics, top + 4, 0, bottom + 4, rect.h(), 8, 0x15168BFF);
        Draw.line(graphics, top, 0, bottom, rect.h(), 1.2F, 0xFF63D8FF);
        Draw.line(graphics, top - 5, 0, bottom - 5, rect.h(), 0.5F, LINE);
        // Twenty diamonds 10 px inside the slope, from y 12 to h − 12. x follows the edge line w +
        // wedge·(1 − y/h): with h 200, w 300 and wedge 38, y 12 gives x ≈ 325.7.
        for (int i = 0; i < 20; i++) { float y = 12 + i * (rect.h() - 24) / 19F,
                x = rect.w() + wedge * (1 - y / rect.h()) - 10; diamond(graphics, x, y, 1.5F,
                Palette.alpha(0xFF8FF3FF, 0.65F)); }
        // Twenty-four runes follow the same slope 26 px inside it, from y 20 to h − 20.
        for (int i = 0; i < 24; i++) { float y = 20 + i * (rect.h() - 40) / 23F,
                x = rect.w() + wedge * (1 - y / rect.h()) - 26;
            RunicSkin.glyph(graphics, i, x, y, 9, 0.45F, 0); }
        graphics.pose().popPose();
    }
    /**
     * Plain framed panel; strength sets the plate's opacity.
     */
    public static void panel(GuiGraphics graphics, Rect rect, float strength) {
        InventoryChrome.plate(graphics, rect, strength, false);
    }
    /**
     * Draws the title block. Each style family returns from its own branch, so only one layout is
     * ever drawn.
     */
    private static void header(GuiGraphics graphics, InventoryWorkspaceLayout layout, InventoryPage page) {
        Rect frame = layout.frame, content = layout.content;
        // The reference branch: MAGIC_CIRCLE shows just a centred title; the others show a seal or
        // page glyph plus a title and a detail line.
        if (layout.reference) {
            Rect heading = layout.heading;
            if (layout.style == InvUiStyle.MAGIC_CIRCLE) {
                InvUiArt.fittedCentered(graphics, display(
                                Component.translatable("tensura_gui.inventory.title"), 18),
                        heading.centerX(), heading.y(), heading.w(), TEXT, false);
                return;
            }
            if (layout.style == InvUiStyle.CODEX || layout.style == InvUiStyle.ORB_FAN
                    || layout.style == InvUiStyle.SLASH)
                glyphSeal(graphics, heading.x() + 9, heading.y() + 14, 13, 1);
            else InventoryChrome.glyph(graphics, layout.style == InvUiStyle.ASTRAL_MAP
                            ? InventoryPage.MAP : InventoryPage.CHARACTER,
                    heading.x() + 9, heading.y() + 14, 12, 0xFF63D8FF, 1);
            // Distinct families get per-style title and detail keys built from style.key; the
            // others share the generic title and archive label.
            String title = layout.distinctFamily()
                    ? "tensura_gui.inventory.workspace." + layout.style.key + ".title"
                    : "tensura_gui.inventory.title";
            String detail = layout.distinctFamily()
                    ? "tensura_gui.inventory.workspace." + layout.style.key + ".detail"
                    : "tensura_gui.inventory.archive_label";
            label(graphics, title, heading.x() + 32, heading.y() + 1,
                    heading.w() - 38, layout.style == InvUiStyle.ORB_FAN ? 12 : 20, TEXT);
            label(graphics, detail, heading.x() + 33, heading.y()
                            + (layout.style == InvUiStyle.ORB_FAN ? 20 : 27),
                    heading.w() - 40, layout.style == InvUiStyle.ORB_FAN ? 6 : 7, MUTED);
            return;
        }
        if (layout.distinctFamily()) {
            Rect heading = layout.heading;
            // The glyph's page only chooses the icon and accent colour; it does not depend on the
            // current page.
            InventoryPage glyphPage = switch (layout.style) {
                case ASTRAL_MAP -> InventoryPage.MAP;
                case BUILDERS_DOCK -> InventoryPage.RECIPES;
                case TREASURY_SHELVES -> InventoryPage.ACCESSORIES;
                default -> InventoryPage.CHARACTER;
            };
            InventoryChrome.glyph(graphics, glyphPage, heading.x() + 10, heading.y() + 12, 10,
                    InventoryChrome.accent(glyphPage), 0.95F);
            // Headings under 300 px wide drop the title from size 18 to 14.
            int titleSize = heading.w() < 300 ? 14 : 18;
            label(graphics, "tensura_gui.inventory.workspace." + layout.style.key + ".title",
                    heading.x() + 30, heading.y() + 2, heading.w() - 36, titleSize, TEXT);
            label(graphics, "tensura_gui.inventory.workspace." + layout.style.key + ".detail",
                    heading.x() + 30, heading.y() + 25, heading.w() - 36, 7, MUTED);
            return;
        }
        // MAGIC_CIRCLE centres the title 34 px above the content.
        if (layout.style == InvUiStyle.MAGIC_CIRCLE) {
            InvUiArt.fittedCentered(graphics, display(
                            Component.translatable("tensura_gui.inventory.title"), 16),
                    frame.x() + frame.w() / 2F, content.y() - 34, content.w() + 14, TEXT, false);
            return;
        }
        // ORB_FAN uses a smaller title block at y + 40 on frames under 400 wide, and a larger one
        // at y + 48 otherwise.
        if (layout.style == InvUiStyle.ORB_FAN) {
            if (frame.w() < 400) {
                glyphSeal(graphics, frame.x() + 30, frame.y() + 49, 11, 0.95F);
                label(graphics, "tensura_gui.inventory.title", frame.x() + 51,
                        frame.y() + 40, 104, 11, TEXT);
                label(graphics, "tensura_gui.inventory.archive_label", frame.x() + 52,
                        frame.y() + 55, 116, 6, 0xFFCBA76D);
                return;
            }
            float heading = frame.y() + 48;
            glyphSeal(graphics, frame.x() + 30, heading + 9, 11, 0.95F);
            label(graphics, "tensura_gui.inventory.title", frame.x() + 51, heading,
                    136, 14, TEXT);
            label(graphics, "tensura_gui.inventory.archive_label", frame.x() + 52, heading + 17,
                    136, 7, 0xFFCBA76D);
            return;
        }
        // Default header: a seal, then the title and archive label anchored to layout.titleY.
        float y = layout.titleY - 9;
        glyphSeal(graphics, frame.x() + 30, y + 7, 11, 0.9F);
        label(graphics, "tensura_gui.inventory.title", frame.x() + 51, y, frame.w() - 72, 18, TEXT);
        label(graphics, "tensura_gui.inventory.archive_label", frame.x() + 52, y + 17, frame.w() - 78, 8, 0xFFCBA76D);
        // Frames over 500 wide add a five-mark page indicator on the right, 15 px apart. The mark
        // at the current page ordinal is bright with a diamond under it; pages with ordinal 5 or
        // more highlight none.
        if (frame.w() > 500) { float tx1 = frame.right() - 106; for (int i = 0; i < 5; i++) {
                Draw.hline(graphics, tx1 + i * 15, y + 7, 10, 0.8F, Palette.alpha(i == page.ordinal() ? 0xFF8FF3FF : LINE, i == page.ordinal() ? 1 : 0.5F));
            if (i == page.ordinal()) diamond(graphics, tx1 + i * 15 + 5, y + 13, 1.5F, 0xFF8FF3FF); } }
    }
    /**
     * A small circular seal sprite centred on (x, y) with radius r and opacity a.
     */
    private static void glyphSeal(GuiGraphics graphics, float x, float y, float r, float a) {
        // The sprite side is (2r + 12)·ss rounded, which leaves room for the outer ticks and glow:
        // r 11 at ss 2 gives 68 px.
        int ss = MaskTextures.scale(); int size = Math.round((r * 2 + 12) * ss);
        MaskTextures.Sprite sprite = MaskTextures.get("inventory/header_seal/smooth/" + size, size, size, () -> {
            // The ring sits 0.7 px inside the radius so its stroke stays within it.
            float c = size / 2F, radius = r * ss; VectorMask.Path ring = new VectorMask.Path();
            InventoryChrome.circle(ring, c, c, radius - 0.7F * ss, 0, Math.PI * 2);
            // Two nested diamonds at 70% and 34% of the radius.
            ring.diamond(c, c, radius * 0.7F).diamond(c, c, radius * 0.34F);
            // Four short ticks at the compass points, from 1 to 3 px outside the ring.
            for (int i = 0; i < 4; i++) { double t = i * Math.PI / 2; float sn = (float) Math.sin(t), cs = (float) Math.cos(t);
                ring.moveTo(c + sn * (radius + ss), c + cs * (radius + ss)).lineTo(c + sn * (radius + 3 * ss), c + cs * (radius + 3 * ss)); }
            VectorMask stroke = new VectorMask(size, size), glow = new VectorMask(size, size);
            stroke.stroke(ring, 0.9F * ss, 1); glow.glow(ring, 1.8F * ss, 0.25F);
            return new float[][]{stroke.alpha(), glow.alpha()}; });
        // Subtracting half the sprite, converted back to GUI units, puts the seal's centre on (x,
        // y).
        float cx = x - size / (2F * ss), cy = y - size / (2F * ss);
        // Glow is layer 1 and goes under the stroke, layer 0.
        MaskTextures.draw(graphics, sprite, 1, cx, cy, 0xFF168BFF, a);
        MaskTextures.draw(graphics, sprite, 0, cx, cy, 0xFF63D8FF, a);
    }
    /**
     * Standard page tab. The captain flag switches to a round glyph-only socket with no caption.
     */
    private static void tab(GuiGraphics graphics, Rect rect, InventoryPage page, boolean active, boolean hover,
                            boolean captain) {
        // Text is TEXT when active or hovered, MUTED otherwise. The glyph colour always follows
        // the page accent.
        int base = InventoryChrome.accent(page), text = active ? TEXT : hover ? TEXT : MUTED;
        // Round form: the socket radius is half the smaller side minus 2, and the glyph is drawn
        // at full alpha when active or hovered, 0.7 otherwise.
        if (captain) {
            float cx = rect.x() + rect.w() / 2F, cy = rect.y() + rect.h() / 2F;
            InventoryChrome.orbitSocket(graphics, cx, cy, Math.min(rect.w(), rect.h()) / 2F - 2,
                    48, active, hover, true);
            InventoryChrome.glyph(graphics, page, cx, cy, 7, base, active || hover ? 1 : 0.7F);
            return;
        }
        // An empty label makes control draw only the frame and active accents; the glyph and
        // caption are added here.
        control(graphics, rect, Component.empty(), active, hover, null);
        if (active) Draw.hline(graphics, rect.x() + 6, rect.bottom(), rect.w() - 12, 1, base);
        // Tabs under 72 wide shrink the glyph, and tabs under 110 shrink the caption from 8 to 7.
        // The caption starts at x + 23 after the glyph.
        float glyphScale = rect.w() < 72 ? 5.5F : 6.5F;
        InventoryChrome.glyph(graphics, page, rect.x() + 11, rect.y() + rect.h() / 2F,
                glyphScale, base, active || hover ? 1 : 0.7F);
        InvUiArt.fitted(graphics, display(page.title(), rect.w() < 110 ? 7 : 8),
                rect.x() + 23, rect.y() + (rect.h() - 8) / 2F, rect.w() - 27, text, false);
    }
    /**
     * Frames one slot group with an InventoryWorkspaceFrames compartment sized from the slot
     * positions. height is the space reserved above the slots for the group title.
     */
    private static void slotGroup(GuiGraphics graphics, InventoryWorkspaceLayout layout, int start, int count, int height) {
        // Reference orb, astral and circle styles draw no compartments, and other reference styles
        // draw them only when component frames are on.
        if (layout.reference && (layout.style == InvUiStyle.ORB_FAN
                || layout.style == InvUiStyle.ASTRAL_MAP
                || layout.style == InvUiStyle.MAGIC_CIRCLE)) return;
        if (layout.reference && !InventoryPresentation.componentFrames()) return;
        boolean compact = layout.distinctFamily()
                ? layout.familyCompact : layout.hero.w() == 0 || layout.content.h() < 210;
        // A bounding box over the 16×16 slots from start to start + count − 1.
        int minX = Integer.MAX_VALUE, minY = minX, maxX = Integer.MIN_VALUE, maxY = maxX;
        for (int i = start; i < start + count; i++) {
            minX = Math.min(minX, layout.sx[i]); minY = Math.min(minY, layout.sy[i]);
            maxX = Math.max(maxX, layout.sx[i] + 16); maxY = Math.max(maxY, layout.sy[i] + 16);
        }
        // The equipment group (start 5) also takes in slot 45.
        if (start == 5) { minX = Math.min(minX, layout.sx[45]); maxX = Math.max(maxX, layout.sx[45] + 16);
            minY = Math.min(minY, layout.sy[45]); maxY = Math.max(maxY, layout.sy[45] + 16); }
        // The box is padded 9 px each side, extended height px upward, and 3 or 9 px downward.
        // Slots spanning x 100–154 and y 50–66 with height 30, not compact, give Rect(91, 20, 72,
        // 55).
        InventoryWorkspaceFrames.compartment(graphics, layout,
                new Rect(minX - 9, minY - height, maxX - minX + 18, maxY - minY + height + (compact ? 3 : 9)), start);
    }
    /**
     * Reference round tab: a socket with the page glyph and a caption fitted to the remaining
     * width.
     */
    private static void referenceTab(GuiGraphics graphics, InventoryWorkspaceLayout layout, Rect rect,
            InventoryPage page, boolean active, boolean hover) {
        // MAGIC_CIRCLE centres the socket in the rect; other styles put it in a square at the
        // rect's left end.
        float centerX = layout.style == InvUiStyle.MAGIC_CIRCLE
                ? rect.centerX() : rect.x() + rect.h() / 2F;
        float centerY = rect.centerY();
        InventoryChrome.orbitSocket(graphics, centerX, centerY, rect.h() / 2F - 2,
                48, active, hover, true);
        // The active glyph is pale; inactive glyphs use the page accent.
        int color = active ? 0xFFD8F6FF : InventoryChrome.accent(page);
        InventoryChrome.glyph(graphics, page, centerX, centerY, 7, color,
                active || hover ? 1 : 0.8F);
        if (layout.style == InvUiStyle.MAGIC_CIRCLE) {
            // Tabs in the top quarter of the frame get their caption above, the rest below.
            InvUiArt.fittedCentered(graphics, display(page.title(), 7), centerX,
                    centerY < layout.frame.y() + layout.frame.h() * 0.25F
                            ? rect.y() - 12 : rect.bottom() + 5,
                    86, active ? TEXT : MUTED, false);
        } else { int captionSize = layout.style == InvUiStyle.ARMORY ? 7 : 8;
            // Caption space is what remains right of the socket square and a 7 px gap: a 100×24
            // tab leaves 69 px.
            int captionWidth = rect.w() - rect.h() - 7;
            // The size steps down from 8 (7 for ARMORY) until the caption fits, stopping at 5 even
            // if it still does not fit.
            while (captionSize > 5 && TextStyles.width(display(page.title(),
                    captionSize)) > captionWidth) captionSize--;
            InvUiArt.fitted(graphics, display(page.title(), captionSize), rect.x()
                            + rect.h() + 7, rect.y() + 10,
                    captionWidth, active ? TEXT : MUTED, false); }
    }
    /**
     * Generic button: the frame, plus either a chevron, a tinted 16×16 icon or an uppercase label.
     */
    public static void control(GuiGraphics graphics, Rect rect, Component text, boolean active, boolean hover, Sprite icon) {
        AbyssControls.frame(graphics, rect, active, false, true, hover, 1);
        // The active state adds a faint glow line under the button and a diamond at its bottom
        // centre.
        if (active) { Draw.hline(graphics, rect.x() + 3, rect.bottom() + 1, rect.w() - 6, 2, Palette.alpha(0xFF168BFF, 0.15F));
            diamond(graphics, rect.x() + rect.w() / 2F, rect.bottom(), 2, 0xFFD8F6FF); }
        // A label of exactly "<" or ">" is drawn as a left (0) or right (1) chevron instead of
        // text; these labels take precedence over any icon.
        if (text.getString().equals("<") || text.getString().equals(">")) {
            InvUiArt.chevron(graphics, rect.x() + rect.w() / 2F, rect.y() + rect.h() / 2F,
                    text.getString().equals("<") ? 0 : 1, 4, hover ? 0xFF8FF3FF : MUTED);
        } else if (icon != null) Draw.spriteTinted(graphics, icon,
                rect.x() + (rect.w() - 16) / 2, rect.y() + (rect.h() - 16) / 2, 16, 16,
                active ? 0xFF8FF3FF : MUTED);
        else RefinedKit.fitted(graphics, text.getString().toUpperCase(Locale.ROOT), rect.centerX(), rect.centerY() + 3,
                RefinedKit.Face.DISPLAY, 9, 0.4F, active ? 0xFFD8F6FF : hover ? TEXT : MUTED, 0, rect.w() - 6);
    }
    /**
     * Four stat cards (armour, attack, level, EP) laid out in a grid inside layout.metrics; a
     * zero-height rect draws nothing.
     */
    private static void physical(GuiGraphics graphics, InventoryWorkspaceLayout layout, SurvivalLayout.View view) {
        Rect rect = layout.metrics; if (rect.h() == 0) return; int y = rect.y();
        // The layout's metricColumns wins when positive; otherwise 2 columns under 250 px wide,
        // else 4.
        int columns = layout.metricColumns > 0 ? layout.metricColumns : rect.w() < 250 ? 2 : 4;
        section(graphics, Component.translatable("tensura_gui.inventory.physical"), rect.x(), y - 2, rect.w());
        String[] names = {"armour", "attack", "level", "existence"};
        // Attack damage shows one decimal place. EP shows "--" when the view has no mod data.
        String[] values = {Integer.toString(view.player.getArmorValue()),
                Fmt.dec1(view.player.getAttributeValue(Attributes.ATTACK_DAMAGE)),
                Integer.toString(view.player.experienceLevel),
                view.data == null ? "--" : Fmt.shortNum(view.data.maxEP)};
        int[] colors = {0xFF78E2D4, Palette.mix(0xFFFF6F61, TEXT, 0.30F),
                TEXT, 0xFFC9A8FF};
        // Columns share the width minus 6 px gutters: 300 px at 4 columns gives (300 − 18)/4 = 70.
        int cellW = (rect.w() - (columns - 1) * 6) / columns;
        for (int i = 0; i < 4; i++) {
            // Compact rows apply only to reference layouts with 2 columns under 100 tall; tight
            // ones under 80 also shrink the value text to 12.
            boolean compactRow = layout.reference && columns == 2 && rect.h() < 100;
            boolean tight = compactRow && rect.h() < 80;
            // Compact row pitch is half the space after the title, clamped to 28–34: height 90
            // gives (90 − 18)/2 = 36, clamped to 34. Otherwise it is 50.
            int rowH = compactRow ? Math.min(34, Math.max(28, (rect.h() - 18) / 2)) : 50;
            // Cell i goes to column i % columns and row i / columns, below the 18 px title.
            Rect cell = new Rect(rect.x() + i % columns * (cellW + 6), y + 18 + i / columns * rowH,
                    cellW, compactRow ? 30 : 44);
            if (layout.distinctFamily())
                InventoryWorkspaceFrames.metric(graphics, layout, cell, colors[i]);
            else InventoryChrome.plate(graphics, cell, 0.9F, true,
                    Palette.mix(0xFF63D8FF, colors[i], 0.45F));
            // Cells under 70 wide get a smaller marker and label inset; exactly 70 counts as wide.
            boolean narrowCell = cellW < 70; diamond(graphics, cell.x() + (narrowCell ? 7 : 9),
                    cell.y() + (compactRow ? 6 : 12), narrowCell ? 1.5F : 2, colors[i]);
            int labelX = narrowCell ? 12 : 17;
            // The EP card uses the short label key in narrow cells, or in reference cells under
            // 110 wide.
            label(graphics, i == 3 && (narrowCell || layout.reference && cellW < 110)
                    ? "tensura_gui.status.ep_short"
                    : "tensura_gui.inventory." + names[i], cell.x() + labelX,
                    cell.y() + (compactRow ? 1 : 8), cell.w() - labelX - 5,
                    narrowCell || compactRow ? 7 : 8, TEXT);
            InvUiArt.fitted(graphics, display(Component.literal(values[i]),
                            tight ? 12 : compactRow ? 14 : 16),
                    cell.x() + 8, cell.y() + (tight ? 14 : compactRow ? 16 : 25), cell.w() - 16, TEXT, false);
        }
    }
    /**
     * Public form with no layout, so the card always uses the plain plate path.
     */
    public static void heldItem(GuiGraphics graphics, Rect rect, ItemStack stack) {
        heldItem(graphics, rect, stack, null);
    }
    /**
     * Held-item card. Reference layouts hand off to referenceHeldItem, families use slot 45's
     * compartment, and the rest get a plain plate.
     */
    private static void heldItem(GuiGraphics graphics, Rect rect, ItemStack stack,
                                 InventoryWorkspaceLayout layout) {
        // A null layout skips both style checks.
        if (layout != null && layout.reference) { referenceHeldItem(graphics, rect, stack); return; }
        if (layout != null && layout.distinctFamily())
            InventoryWorkspaceFrames.compartment(graphics, layout, rect, 45);
        else InventoryChrome.plate(graphics, rect, 0.9F, true, 0xFF78E2D4);
        section(graphics, Component.translatable("tensura_gui.inventory.in_hand"), rect.x() + 8, rect.y() + 7, rect.w() - 16);
        // Cards over 72 tall centre a larger item with the text stacked under it; shorter cards
        // put the item at the left and the text at x + 39.
        boolean large = rect.h() > 72; float cx = large ? rect.x() + rect.w() / 2F : rect.x() + 21,
                cy = rect.y() + (large ? 44 : 33);
        if (!stack.isEmpty()) InvUiArt.bigItem(graphics, stack, cx, cy, large ? 1.65F : 1.2F);
        Component name = stack.isEmpty() ? Component.translatable("tensura_gui.inventory.empty_hand") : stack.getHoverName();
        if (large) InvUiArt.fittedCentered(graphics, name, cx, rect.y() + 66, rect.w() - 16, TEXT, false);
        else InvUiArt.fitted(graphics, display(name, 8), rect.x() + 39, rect.y() + 26, rect.w() - 46, TEXT, false); if (stack.isEmpty()) return;
        // Damageable items report remaining durability over max damage; others report count over
        // max stack size. A tool with max 250 and damage 50 reads 200 / 250.
        double cur = stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() : stack.getCount();
        double max = stack.isDamageableItem() ? stack.getMaxDamage() : stack.getMaxStackSize();
        Component count = Component.translatable(stack.isDamageableItem() ? "tensura_gui.inventory.durability" : "tensura_gui.inventory.stack", (int) cur, (int) max);
        if (large) InvUiArt.fittedCentered(graphics, count, cx, rect.y() + 83, rect.w() - 16, 0xFF78E2D4, false);
        else InvUiArt.fitted(graphics, display(Component.literal((int) cur + " / " + (int) max), 8), rect.x() + 39, rect.y() + 39, rect.w() - 46, 0xFF78E2D4, false);
        // Bar fill is cur over max, with max floored at 1 so it never divides by zero, then
        // clamped to 0–1: 200 of 250 fills 0.8 of the bar.
        float by = rect.bottom() - (large ? 9 : 3), fill = (float) Math.max(0, Math.min(1, cur / Math.max(1, max)));
        Draw.hline(graphics, rect.x() + 8, by, rect.w() - 16, 1.5F, Palette.alpha(0xFF78E2D4, 0.12F));
        Draw.hline(graphics, rect.x() + 8, by, (rect.w() - 16) * fill, 1.5F, Palette.alpha(0xFF78E2D4, 0.7F));
    }
    /**
     * Uppercase section title over an underline, with a bright 26 px lead segment; width ≤ 0 draws
     * nothing.
     */
    public static void section(GuiGraphics graphics, Component title, int x, int y, int width) {
        // The title face shrinks below 65 px of width, and the end diamond appears only above 44.
        if (width <= 0) return;
        RefinedKit.fitted(graphics, title.getString().toUpperCase(Locale.ROOT),
                x, y + 7, RefinedKit.Face.DISPLAY, width < 65 ? 8.5F : 9.5F, 0.5F,
                TEXT, -1, width);
        Draw.hline(graphics, x, y + 11, width, 0.5F, Palette.alpha(LINE, 0.7F));
        Draw.hline(graphics, x, y + 11, Math.min(26, width), 0.7F, Palette.alpha(0xFF63D8FF, 0.6F));
        if (width > 44) diamond(graphics, x + width, y + 11, 1.4F, Palette.alpha(0xFF63D8FF, 0.7F));
    }
    /**
     * Compact in-hand card for reference layouts. The name may wrap onto a second line at a space.
     */
    private static void referenceHeldItem(GuiGraphics graphics, Rect rect, ItemStack stack) {
        if (InventoryPresentation.componentFrames()) InventoryChrome.plate(graphics, rect, 0.9F, true);
        section(graphics, Component.translatable("tensura_gui.inventory.in_hand"),
                rect.x() + 3, rect.y() + 3, rect.w() - 6);
        if (!stack.isEmpty()) InvUiArt.bigItem(graphics, stack, rect.x() + 19, rect.y() + 35, 1.5F);
        Component name = display(stack.isEmpty()
                ? Component.translatable("tensura_gui.inventory.empty_hand")
                : stack.getHoverName(), 8);
        // Name text starts 40 px in, after the item, and has the rest of the width less 6.
        int nameWidth = rect.w() - 46;
        String full = name.getString(), top = full, bottom = "";
        if (TextStyles.width(name) > nameWidth) {
            // The search starts at the last space and moves left until the prefix fits. "Blade of
            // the Storm" tries "Blade of the", then "Blade of", and so on.
            int cut = full.lastIndexOf(' ');
            while (cut > 0 && TextStyles.width(display(Component.literal(full.substring(0, cut)), 8)) > nameWidth)
                cut = full.lastIndexOf(' ', cut - 1);
            // A split happens only at a space after index 0; if no prefix fits, the whole name
            // stays on one line.
            if (cut > 0) { top = full.substring(0, cut); bottom = full.substring(cut + 1); }
        }
        InvUiArt.fitted(graphics, display(Component.literal(top), 8),
                rect.x() + 40, rect.y() + 21, nameWidth, TEXT, false);
        if (!bottom.isEmpty()) InvUiArt.fitted(graphics, display(Component.literal(bottom), 8),
                rect.x() + 40, rect.y() + 31, nameWidth, TEXT, false);
        // An empty hand shows only the placeholder name.
        if (stack.isEmpty()) return;
        // Same durability-or-count values as heldItem, printed with Fmt.exactPair over a thin fill
        // bar.
        double current = stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() : stack.getCount();
        double max = stack.isDamageableItem() ? stack.getMaxDamage() : stack.getMaxStackSize();
        InvUiArt.fitted(graphics, display(Component.literal(Fmt.exactPair(current, max)), 8),
                rect.x() + 40, rect.bottom() - 16, nameWidth, 0xFF78E2D4, false);
        // max is floored at 1 so an unstackable, undamageable item cannot divide by zero.
        InvUiArt.bar(graphics, rect.x() + 40, rect.bottom() - 5,
                rect.w() - 44, 2, current / Math.max(1, max), LINE, 0xFF63D8FF);
    }
    /**
     * Uses the default settings shade of 80.
     */
    public static void setting(GuiGraphics graphics, Rect rect, Component label, Component value, boolean active) {
        setting(graphics, rect, label, value, active, 80);
    }
    /**
     * Delegates to SettingsControls.setting with every argument passed through unchanged.
     */
    public static void setting(GuiGraphics graphics, Rect rect, Component label, Component value, boolean active, int settingsShade) {
        SettingsControls.setting(graphics, rect, label, value, active, settingsShade);
    }
    /** Restyles text in the display face at the given size, or returns it unchanged. */
    public static Component display(Component source, int size) {
        // The integer size is divided by ten, so size 8 reaches TextStyles.display as 0.8.
        MutableComponent styled = TextStyles.display(source.getString(), size / 10F);
        return styled == null ? source : styled;
    }
    /**
     * Translates key, restyles it in the display face at size, and fits it into width.
     */
    public static void label(GuiGraphics graphics, String key, float x, float y, int width,
                             int size, int color) {
        InvUiArt.fitted(graphics, display(Component.translatable(key), size),
                x, y, width, color, true);
    }
    /**
     * Renders a translated notice through the shared STATUS line.
     */
    public static void message(GuiGraphics graphics, Rect rect, String key) {
        Component component = Component.translatable(key);
        // The context and idle text are both set to the same component so the line shows it
        // whatever state it is in.
        STATUS.setContext(SageLine.Prefix.NOTICE, component);
        STATUS.setIdle(component);
        // Inset 8 px on each side, vertically centred with a 5 px lift, in the Baskerville face
        // nearest size 9.
        STATUS.renderSized(graphics, rect.x() + 8, rect.y() + rect.h() / 2F - 5,
                rect.w() - 16, UiFonts.Family.BASKERVILLE.nearest(9), 1);
    }
    /**
     * Hero panel: the model backdrop, then a card of name, race, vitals and level below the model.
     */
    private static void hero(GuiGraphics graphics, InventoryWorkspaceLayout layout, SurvivalLayout.View view) {
        Rect rect = layout.hero;
        // cx is the hero rect's centre; cy is midway between the model's top and bottom.
        float cx = rect.x() + rect.w() / 2F, cy = layout.modelY0 + (layout.modelY1 - layout.modelY0) / 2F;
        // The backdrop half-size is capped at 72 and by half the width minus 15, and by half the
        // model height plus 3. A 180 px wide hero with a 60–220 model gives min(72, 75, 83) = 72.
        float size = Math.min(72, Math.min(rect.w() / 2F - 15, (layout.modelY1 - layout.modelY0) / 2F + 3));
        if (layout.reference) InventoryReferenceArt.stage(graphics, layout);
        else if (layout.distinctFamily())
            InventoryWorkspaceFrames.portrait(graphics, layout, cx, cy, size);
        else InventoryChrome.plate(graphics, new Rect(Math.round(cx - size - 7),
                Math.round(cy - size - 7), Math.round(size * 2 + 14), Math.round(size * 2 + 14)),
                0.86F, true, 0xFF78E2D4);
        // Non-reference heroes get a sigil; only plain layouts draw its runes. The VITALS plate is
        // registered before the shift below.
        if (!layout.reference) sigil(graphics, cx, cy, size, layout.distinctFamily() ? 0.4F : 0.52F,
                !layout.distinctFamily()); layout.parts.plate(LayoutParts.Part.VITALS);
        // hero already runs inside piece's PLAYER shift (PLAYER minus MAIN). Adding VITALS minus
        // PLAYER leaves the card shifted by VITALS minus MAIN in total.
        graphics.pose().pushPose();
        // Vital readouts are shifted by the VITALS part offset relative to the player part.
        graphics.pose().translate(
                layout.parts.ox(LayoutParts.Part.VITALS)
                        - layout.parts.ox(LayoutParts.Part.PLAYER),
                layout.parts.oy(LayoutParts.Part.VITALS)
                        - layout.parts.oy(LayoutParts.Part.PLAYER), 0);
        // The card starts 17 px below the model (24 for reference) and is 163, 143 or 151 tall for
        // reference, family and plain layouts.
        int cardY = layout.modelY1 + (layout.reference ? 24 : 17);
        InventoryChrome.plate(graphics, new Rect(rect.x() + 10, cardY,
                rect.w() - 20, layout.reference ? 163 : layout.distinctFamily() ? 143 : 151), 0.88F, true, 0xFF78E2D4);
        Draw.hline(graphics, rect.x() + 10, layout.modelY1 + 5, rect.w() - 20, 0.5F, Palette.alpha(LINE, 0.75F));
        diamond(graphics, cx, layout.modelY1 + 5, 2, 0xFF63D8FF); int y = cardY;
        // Mod data supplies the name when present; otherwise the player's display name is used.
        Component name = view.data == null ? view.player.getDisplayName() : view.data.name;
        // With smooth text on, the name is rebuilt as plain text in the Garamond face, so any
        // styling it carried is dropped.
        if (TextStyles.smooth())
            name = Component.literal(name.getString()).withStyle(Style.EMPTY.withFont(
                    UiFonts.Family.GARAMOND.nearest(layout.reference ? 20 : 16)));
        InvUiArt.fittedCentered(graphics, name, cx, y, rect.w() - 20, TEXT, false);
        InvUiArt.fittedCentered(graphics, view.data == null ? Component.empty() : view.data.raceName, cx,
                y + 21, rect.w() - 20, 0xFFC9A8FF, false);
        int meters = y + 47;
        // Three bars read stat indices 0, 2 and 3 of cur and max for health, magicule and aura;
        // rows are 24 px apart (27 for reference). With no data the bars are skipped but their
        // space stays.
        if (view.data != null) { int[] stats = {0, 2, 3}, colours = {0xFFD95D77, 0xFF63D8FF, 0xFF78E2D4};
            String[] names = {"health", "magicule", "aura"}; for (int i = 0; i < 3; i++)
                bar(graphics, new Rect(rect.x() + 10, meters + i * (layout.reference ? 27 : 24), rect.w() - 20,
                        layout.reference ? 22 : 18), Component.translatable("tensura_gui.menu.status." + names[i]).getString(),
                        view.data.cur[stats[i]], view.data.max[stats[i]], colours[i]); }
        // The level/EP line sits 77 px below the first bar (86 for reference), just clear of all
        // three rows.
        int identityY = meters + (layout.reference ? 86 : 77);
        Draw.hline(graphics, rect.x() + 10, identityY - 3, rect.w() - 20, 0.5F, Palette.alpha(LINE, 0.6F));
        InvUiArt.fittedCentered(graphics, display(Component.literal("LV " + view.player.experienceLevel + "  /  EP " + (view.data == null ? "--" : Fmt.shortNum(view.data.maxEP))), 8), cx, identityY, rect.w() - 20, MUTED, false);
        int hintY = identityY + (layout.reference ? 12 : layout.distinctFamily() ? 9 : 17);
        int hintInset = layout.distinctFamily() ? 24 : 10;
        // The chronicle hint is hidden only for reference ORB_FAN and CATALOGUE.
        if (!layout.reference || (layout.style != InvUiStyle.ORB_FAN
                && layout.style != InvUiStyle.CATALOGUE))
            label(graphics, "tensura_gui.inventory.chronicle_hint", rect.x() + hintInset, hintY,
                    rect.w() - hintInset * 2, 8, 0xFF788398);
        // Closes the VITALS shift opened above.
        graphics.pose().popPose();
    }
    /**
     * Labelled vital bar: a dark gradient box, an outline, a left accent, and a fill strip near
     * the bottom, with the label left and the numbers right.
     */
    public static void bar(GuiGraphics graphics, Rect rect, String label, double current, double max, int color) {
        Draw.vGradient(graphics, rect.x(), rect.y(), rect.right(), rect.bottom(),
                0xD00B202E, 0xD0040D18);
        RefinedKit.poly(graphics, new float[]{rect.x(), rect.y(), rect.right(), rect.y(),
                rect.right(), rect.bottom(), rect.x(), rect.bottom()}, true,
                0.6F, color, 0.45F);
        Draw.vline(graphics, rect.x(), rect.y() + 2, rect.h() - 4, 1,
                Palette.alpha(color, 0.7F));
        // The fraction is clamped to 0–1 and is 0 when max ≤ 0: 30 of 120 gives 0.25.
        float fraction = (float) Math.max(0, Math.min(1, max <= 0 ? 0 : current / max));
        Draw.hline(graphics, rect.x() + 4, rect.bottom() - 4, rect.w() - 8, 2,
                Palette.alpha(color, 0.08F));
        RefinedKit.vitalBar(graphics, rect.x() + 4, rect.bottom() - 4, rect.w() - 8,
                2.6F, fraction, color, 1);
        // Closes the RefinedKit geometry before the text is drawn on top.
        RefinedKit.end(graphics);
        InvUiArt.fitted(graphics, display(Component.literal(label.toUpperCase(Locale.ROOT)), 8),
                rect.x() + 5, rect.y() + 2, rect.w() / 2, Palette.mix(color, TEXT, 0.4F), false);
        // Values are shortened by Fmt.shortNum and right-aligned 5 px from the edge.
        TextStyles.right(graphics, Component.literal(Fmt.shortNum(current) + " / " + Fmt.shortNum(max)),
                rect.right() - 5, rect.y() + 2, TEXT, false);
    }
    /**
     * Small diamond outline centred on (cx, cy). The sprite is keyed by pixel size and tinted with
     * color at draw time.
     */
    public static void diamond(GuiGraphics graphics, float cx, float cy, float size, int color) {
        // The sprite side is (2·size + 6)·ss, at least 8 px: size 2 at ss 2 gives 20.
        int ss = MaskTextures.scale(), sprite = Math.max(8, Math.round((size * 2 + 6) * ss));
        MaskTextures.Sprite texture = MaskTextures.get("inventory/diamond/smooth/" + sprite, sprite, sprite, () -> {
            VectorMask mask = new VectorMask(sprite, sprite);
            mask.stroke(new VectorMask.Path().diamond(sprite / 2F, sprite / 2F, size * ss), 0.8F * ss, 1);
            return new float[][]{mask.alpha()}; });
        // origin is half the sprite in GUI units, so the diamond's centre lands on (cx, cy).
        float origin = sprite / (2F * ss); MaskTextures.draw(graphics, texture, 0, cx - origin, cy - origin, color, 1);
    }
    /**
     * Public form that always includes the inner runes.
     */
    public static void sigil(GuiGraphics graphics, float cx, float cy, float size, float alpha) {
        sigil(graphics, cx, cy, size, alpha, true);
    }
    /**
     * Rotating ring sigil built from four layers: rings, glow, spokes and the centre gem, which is
     * left empty when runes is false.
     */
    private static void sigil(GuiGraphics graphics, float cx, float cy, float size, float alpha, boolean runes) {
        int ss = MaskTextures.scale(), sprite = Math.round((size * 2 + 12) * ss);
        MaskTextures.Sprite texture = MaskTextures.get("inventory_sigil/smooth/" + runes + "/" + sprite, sprite, sprite, () -> {
            VectorMask.Path rings = new VectorMask.Path(), spokes = new VectorMask.Path(), cabochon = new VectorMask.Path();
            // Ring radii are 100%, 94% and 72% of size, in sprite pixels.
            float c = sprite / 2F, radius = size * ss; float[] scales = {1, 0.94F, 0.72F};
            for (float scale : scales) InventoryChrome.circle(rings, c, c, radius * scale, 0, Math.PI * 2);
            // 48 rim ticks from 95% of the radius outward; every fourth reaches 104.5%, the rest
            // 101.5%.
            for (int i = 0; i < 48; i++) { double t = Math.PI * 2 * i / 48; float sn = (float) Math.sin(t),
                    cs = (float) Math.cos(t), inner = radius * 0.95F,
                    outer = radius * (i % 4 == 0 ? 1.045F : 1.015F);
                rings.moveTo(c + sn * inner, c - cs * inner).lineTo(c + sn * outer, c - cs * outer); }
            // Eight arc dashes at 83% of the radius, each spanning 0.05 to 0.55 rad past its
            // octant, with a small diamond at each octant point.
            for (int i = 0; i < 8; i++) { double t = i * Math.PI / 4;
                InventoryChrome.circle(rings, c, c, radius * 0.83F, t + 0.05, t + 0.55);
                rings.diamond(c + (float) Math.sin(t) * radius * 0.83F,
                        c - (float) Math.cos(t) * radius * 0.83F, 1.8F * ss); }
            // Two triangles at 46% of the radius, the second turned by π, together forming a
            // six-point star. The i = 3 vertex returns to the start and closes each one.
            if (runes) for (int ring = 0; ring < 2; ring++)
                for (int i = 0; i <= 3; i++) { double a = Math.PI * 2 * i / 3 + ring * Math.PI;
                    float rx = c + (float) Math.sin(a) * radius * 0.46F,
                        ry = c - (float) Math.cos(a) * radius * 0.46F; if (i == 0) rings.moveTo(rx, ry);
                    else rings.lineTo(rx, ry); }
            if (runes) cabochon.diamond(c, c, radius * 0.15F);
            // Four compass diamonds, plus short arcs of ±0.1 rad on the 72% ring.
            for (int i = 0; i < 4; i++) { double a = i * Math.PI / 2;
                spokes.diamond(c + (float) Math.sin(a) * radius * 0.83F,
                        c - (float) Math.cos(a) * radius * 0.83F, 1.8F * ss);
                InventoryChrome.circle(spokes, c, c, radius * 0.72F, a - 0.1, a + 0.1); }
            // Layer indices: 0 ring stroke, 1 ring glow, 2 spokes, 3 centre gem. The draws below
            // rely on this order.
            VectorMask ringMask = new VectorMask(sprite, sprite), glowMask = new VectorMask(sprite, sprite),
                    spokeMask = new VectorMask(sprite, sprite), hubMask = new VectorMask(sprite, sprite);
            ringMask.stroke(rings, 0.85F * ss, 1); glowMask.glow(rings, 2 * ss, 0.32F);
            spokeMask.stroke(spokes, 0.75F * ss, 1); hubMask.stroke(cabochon, 0.7F * ss, 1);
            return new float[][]{ringMask.alpha(), glowMask.alpha(), spokeMask.alpha(), hubMask.alpha()}; });
        // Translating to the centre first makes the rotation turn the sigil about its own middle.
        graphics.pose().pushPose(); graphics.pose().translate(cx, cy, 0);
        // The angle is (ms mod 180000)/500 degrees, which is one full 360° turn every 180 s, so
        // the wrap back to zero is seamless. Reduced motion keeps it still.
        if (!Ui.reducedMotion()) graphics.pose().mulPose(Axis.ZP
                .rotationDegrees((System.currentTimeMillis() % 180_000L) / 500F));
        // A negative half-size origin centres the sprite on the translated point.
        float origin = -sprite / (2F * ss);
        // Glow goes first, then the rings, spokes at 90% alpha and the gem on top.
        MaskTextures.draw(graphics, texture, 1, origin, origin, 0xFF168BFF, alpha);
        MaskTextures.draw(graphics, texture, 0, origin, origin, 0xFF63D8FF, alpha);
        MaskTextures.draw(graphics, texture, 2, origin, origin, 0xFF78E2D4, alpha * 0.9F);
        MaskTextures.draw(graphics, texture, 3, origin, origin, 0xFFC9A8FF, alpha);
        graphics.pose().popPose();
    }
}
