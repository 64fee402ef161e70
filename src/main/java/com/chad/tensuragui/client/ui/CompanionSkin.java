/*
 * Static drawing routines for a companion screen: crystal shards, a corner-decorated frame,
 * navigation entries, action buttons, an arched gate, a resource panel and a hooded rival figure.
 * The vector-built pieces (crystal, gate, rival) rasterise their shapes into float alpha masks
 * through VectorMask, obtain them from MaskTextures under a key that encodes the texture size, and
 * then tint each mask layer by its index. The mask builders fix the layer order, so each draw
 * call's index must match the position of that array in what the builder returns. Texture
 * resolution follows the GUI scale and the current pose's x scale, so the same shape drawn larger
 * or zoomed gets its own sharper sprite.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

public final class CompanionSkin {
    private CompanionSkin() {
    }

    /**
     * Thin wrapper so colour-with-alpha calls in this class stay short.
     */
    private static int alphaOf(int color, float alpha) {
        return Palette.alpha(color, alpha);
    }

    /**
     * Draws a line at a fixed thickness of 1.0, passing only the opacity through.
     */
    private static void line(GuiGraphics graphics, float x1, float y1, float x2, float y2, float alpha) {
        RunicLakeScene.line(graphics, x1, y1, x2, y2, 1.0F, alpha);
    }

    /**
     * Draws one four-layer crystal centred on (cx, cy), rotated by rotation degrees around that
     * centre, with a drawn width of 0.52 × size and a height of size.
     */
    public static void crystal(GuiGraphics graphics, float cx, float cy, float size, float rotation, float alpha) {
        // Nearly invisible crystals return before any texture lookup or draw.
        if (alpha < 0.003F) return;
        // Mask resolution follows the on-screen scale so the shard stays crisp.
        float effectiveScale =
                Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        // Example: size 39 at GUI scale 2 with an identity pose gives effectiveScale 2, so width
        // round(40.56) = 41 and height 78. The minimums 12 and 20 keep tiny crystals from losing
        // their shape.
        int textureWidth = Math.max(12, Math.round(size * 0.52F * effectiveScale));
        int textureHeight = Math.max(20, Math.round(size * effectiveScale));
        // The key carries both dimensions, so each resolution gets its own sprite; the supplier
        // builds masks at exactly the size named in the key.
        MaskTextures.Sprite sprite =
                MaskTextures.get(
                        "covenant-crystal-" + textureWidth + "-" + textureHeight,
                        textureWidth,
                        textureHeight,
                        () -> crystalMasks(textureWidth, textureHeight));
        // Push/pop in try/finally restores the pose stack even when a draw throws; otherwise later
        // drawing would inherit the translation and rotation.
        graphics.pose().pushPose();
        try {
            // Translating before rotating makes the shard spin about its own centre rather than
            // the screen origin.
            graphics.pose().translate(cx, cy, 0.0F);
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotation));
            float width = size * 0.52F;
            // x is minus half the drawn width (0.52 / 2) and y is minus half the height, which
            // centres the quad on the translated origin.
            float x = -size * 0.26F;
            float y = -size * 0.5F;
            // Layer indices 0–3 are body, highlight facets, glow and edge lines, in the order
            // crystalMasks returns them; the edge is drawn last so it sits on top.
            MaskTextures.draw(graphics, sprite, 0, x, y, width, size, 0xFF168BFF, alpha * 0.82F);
            MaskTextures.draw(graphics, sprite, 1, x, y, width, size, 0xFF63D8FF, alpha * 0.75F);
            MaskTextures.draw(graphics, sprite, 2, x, y, width, size, 0xFF168BFF, alpha * 0.62F);
            MaskTextures.draw(graphics, sprite, 3, x, y, width, size, 0xFFD8F6FF, alpha * 0.9F);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Builds the four crystal alpha masks for a width × height texture. Every coordinate is a
     * fraction of the texture size, so the shape is resolution independent.
     */
    public static float[][] crystalMasks(int width, int height) {
        float midX = width * 0.5F;
        float upY = height * 0.08F;
        float lowY = height * 0.92F;
        float leftX = width * 0.14F;
        float rightX = width * 0.86F;
        float midY = height * 0.42F;
        // Six-point outline: apex at 8% height, widest points at 42% height and 14%/86% width, tip
        // at 92% height.
        VectorMask.Path shard =
                new VectorMask.Path()
                        .moveTo(midX, upY)
                        .lineTo(rightX, midY)
                        .lineTo(width * 0.76F, height * 0.71F)
                        .lineTo(midX, lowY)
                        .lineTo(width * 0.24F, height * 0.71F)
                        .lineTo(leftX, midY)
                        .close();
        // Two closed triangles form the lit facets: upper-left (apex, centre, left point) and
        // lower-right (centre, right point, bottom tip).
        VectorMask.Path center =
                new VectorMask.Path()
                        .moveTo(midX, upY)
                        .lineTo(midX, midY)
                        .lineTo(leftX, midY)
                        .close()
                        .moveTo(midX, midY)
                        .lineTo(rightX, midY)
                        .lineTo(midX, lowY)
                        .close();
        // Open path, never closed: a vertical spine from apex to tip, plus a shallow V across the
        // middle that dips to 51% height.
        VectorMask.Path stroke =
                new VectorMask.Path()
                        .moveTo(midX, upY)
                        .lineTo(midX, lowY)
                        .moveTo(leftX, midY)
                        .lineTo(midX, height * 0.51F)
                        .lineTo(rightX, midY);
        VectorMask body = new VectorMask(width, height);
        body.fill(shard, 1F);
        VectorMask highlight = new VectorMask(width, height);
        highlight.fill(center, 1F);
        VectorMask glow = new VectorMask(width, height);
        // The glow radius grows with height but never drops below 1 pixel; at height 78 it is
        // 2.73.
        glow.glow(shard, Math.max(1F, height * 0.035F), 0.5F);
        VectorMask edge = new VectorMask(width, height);
        edge.stroke(shard, Math.max(0.65F, height * 0.009F), 1F);
        // The facet lines are thinner and fainter (0.7) than the outline stroke, and both go into
        // the same edge mask.
        edge.stroke(stroke, Math.max(0.5F, height * 0.006F), 0.7F);
        // This order is the layer index order that crystal() depends on.
        return new float[][] {body.alpha(), highlight.alpha(), glow.alpha(), edge.alpha()};
    }

    /**
     * Draws the decorative border of a 960 × 540 layout: double outline, crystals and brackets at
     * each corner, and a crest at the top centre.
     */
    public static void frame(GuiGraphics graphics, float alpha) {
        // With an 11-unit inset, the outer outline spans 938 × 518; the inner one sits 4 units
        // further in.
        float inset = 11F;
        Draw.outline(
                graphics,
                inset,
                inset,
                960F - inset * 2F,
                540F - inset * 2F,
                0.6F,
                alphaOf(0xFF63D8FF, 0.66F * alpha));
        Draw.outline(
                graphics,
                inset + 4F,
                inset + 4F,
                960F - inset * 2F - 8F,
                540F - inset * 2F - 8F,
                0.35F,
                alphaOf(0xFF168BFF, 0.25F * alpha));
        // The four (dx, dy) sign pairs pick the corners, with negative meaning the left or top
        // edge. Offsets are multiplied by the signs so every corner mirrors the same design
        // inward.
        for (int dx : new int[] {-1, 1})
            for (int dy : new int[] {-1, 1}) {
                float x = dx < 0 ? inset : 960F - inset;
                float y = dy < 0 ? inset : 540F - inset;
                // For the top-left corner (dx = dy = -1, x = y = 11), this line runs from (11, 9)
                // to (44, 9), and the next runs from (9, 11) down to (9, 45).
                line(graphics, x, y + dy * 2F, x - dx * 33F, y + dy * 2F, alpha * 0.85F);
                line(graphics, x + dx * 2F, y, x + dx * 2F, y - dy * 34F, alpha * 0.85F);
                // Corners where dx == dy (top-left, bottom-right) tilt by -42° and the other two
                // by +42°, so the big crystals lean symmetrically. The small crystal uses ±65°
                // with the opposite sign pattern.
                crystal(
                        graphics,
                        x - dx * 7F,
                        y - dy * 8F,
                        39F,
                        dx == dy ? -42F : 42F,
                        alpha);
                crystal(
                        graphics,
                        x - dx * 26F,
                        y - dy * 2F,
                        19F,
                        dx == dy ? 65F : -65F,
                        alpha * 0.8F);
            }
        // A dark backing fill under the top-centre crystal, which hangs from y = 20 on the frame
        // line.
        Draw.fill(graphics, 452F, 4F, 508F, 20F, alphaOf(0xFF020A18, alpha));
        crystal(graphics, 480F, 20F, 44F, 0F, alpha);
        // Lines and diamonds extend to either side of the crest: the lines run 30 to 86 units out
        // from x = 480 and end in diamonds at ±91.
        for (int dx : new int[] {-1, 1}) {
            line(graphics, 480F + dx * 30F, 20F, 480F + dx * 86F, 20F, alpha * 0.65F);
            AbyssSkin.diamond(graphics, 480F + dx * 91F, 20F, 2F, alpha * 0.7F);
        }
        // Called once, after every shape of the frame has been issued.
        Draw.endGeom(graphics);
    }

    /**
     * Paints one navigation entry inside rect: a background gradient, a frame or underline, an
     * icon, an upper-case description below the title, and crystal markers when active. The
     * description must be non-null because it is upper-cased.
     */
    public static void navigation(
            GuiGraphics graphics,
            Rect rect,
            String title,
            String description,
            RunicIcons.Symbol icon,
            boolean active,
            boolean hovered,
            float alpha) {
        // Only the active state raises the opacity of the gradient's top colour (0.9 vs 0.63); the
        // bottom colour stays the same either way.
        float highlight = active ? 0.9F : 0.63F;
        Draw.vGradient(
                graphics,
                rect.x(),
                rect.y(),
                rect.right(),
                rect.bottom(),
                alphaOf(active ? 0xFF102C48 : 0xFF020A18, alpha * highlight),
                alphaOf(0xFF020A18, alpha * 0.9F));
        // Inactive entries get only a faint underline, inset 9 on each side (width w - 18).
        if (active) AbyssControls.frame(graphics, rect, false, false, true, true, alpha);
        else
            Draw.hline(
                    graphics,
                    rect.x() + 9,
                    rect.bottom(),
                    rect.w() - 18,
                    0.5F,
                    alphaOf(0xFF536579, alpha * 0.4F));
        // A null icon falls back to CREST. Opacity steps from 0.45 idle to 0.85 hovered to 1
        // active.
        RunicIcons.paint(
                graphics,
                icon == null ? RunicIcons.Symbol.CREST : icon,
                rect.x() + 27F,
                rect.centerY(),
                32F,
                active || hovered,
                alpha * (active ? 1F : hovered ? 0.85F : 0.45F));
        // The title sits 19 units above the vertical centre and the description 1 unit below, both
        // starting 51 units in so they clear the 32-unit icon centred at x + 27.
        AbyssType.label(
                graphics,
                title,
                rect.x() + 51,
                rect.centerY() - 19,
                rect.w() - 58,
                12F,
                1F,
                alphaOf(active ? 0xFFD8F6FF : 0xFFA9B7CC, alpha));
        AbyssType.label(
                graphics,
                description.toUpperCase(Locale.ROOT),
                rect.x() + 51,
                rect.centerY() + 1,
                rect.w() - 58,
                9F,
                0.2F,
                alphaOf(active ? 0xFFD8F6FF : 0xFFA9B7CC, alpha));
        // Active entries mark their left edge with small crystals centred on the top and bottom
        // borders.
        if (active) {
            crystal(graphics, rect.x() + 10F, rect.y(), 13F, 0F, alpha);
            crystal(graphics, rect.x() + 10F, rect.bottom(), 13F, 0F, alpha);
        }
    }

    /**
     * Places two mirrored groups of three crystals around the x position left, along the baseline
     * bottom. Each step moves 19 units further out and fades 0.15.
     */
    public static void clusters(GuiGraphics graphics, float left, float bottom, float alpha) {
        for (int side : new int[] {-1, 1})
            for (int i = 0; i < 3; i++)
                crystal(
                        graphics,
                        left + side * (103F + i * 19F),
                        bottom - 12F - (i % 2) * 14F,
                        26F + (i % 2) * 24F,
                        side * (12F + i * 9F),
                        alpha * (0.9F - i * 0.15F));
    }

    /**
     * Draws a button in rect with an upper-case label. Filled buttons wider than 170 also get a
     * keyword-chosen icon, centred with the label as one group.
     */
    public static void action(
            GuiGraphics graphics,
            Rect rect,
            String label,
            boolean filled,
            boolean hover,
            boolean active,
            boolean pulse,
            float alpha) {
        AbyssControls.frame(graphics, rect, filled, hover, active, pulse, alpha);
        String text = label.toUpperCase(Locale.ROOT);
        // Text size is capped at 18 for filled buttons and 11 otherwise. It also scales with
        // height, so a filled button 48 tall gets min(18, 14.4) = 14.4.
        float size =
                Math.min(filled ? 18F : 11F, rect.h() * (filled ? 0.30F : 0.29F));
        // The hover colour applies only when the button is active; inactive buttons stay grey
        // regardless of hover.
        int color = alphaOf(active ? (hover ? 0xFFF18089 : 0xFFD8F6FF) : 0xFF788398, alpha);
        if (filled && rect.w() > 170) {
            // PARTY/TEAM is tested first, so a label containing both TEAM and DUEL gets the
            // companions icon. Labels with none of the keywords get CONFIRM.
            RunicIcons.Symbol icon = text.contains("PARTY") || text.contains("TEAM") ? RunicIcons.Symbol.COMPANIONS
                    : text.contains("CHALLENGE") || text.contains("DUEL") ? RunicIcons.Symbol.SWORDS
                    : RunicIcons.Symbol.CONFIRM;
            float iconSize = Math.min(30F, rect.h() * 0.55F);
            float gap = 12F;
            // The label may use the width left after the icon, the 12-unit gap and 30 units of
            // padding. For w = 260 and h = 48, the icon is 26.4 and the label limit is 191.6.
            float maxLabelWidth = rect.w() - iconSize - gap - 30F;
            float labelWidth = AbyssType.width(graphics, text, maxLabelWidth, size, size * 0.08F);
            // The measured label width, not the limit, is used, so the icon and text centre
            // together. The icon's centre is half its size right of contentLeft.
            float contentLeft = rect.centerX() - (iconSize + gap + labelWidth) / 2F;
            RunicIcons.action(
                    graphics,
                    icon,
                    contentLeft + iconSize / 2F,
                    rect.centerY(),
                    iconSize,
                    0xFF63D8FF,
                    alpha * (active ? 1F : 0.45F),
                    false);
            AbyssType.label(
                    graphics,
                    text,
                    contentLeft + iconSize + gap,
                    rect.centerY() - size / 2F,
                    maxLabelWidth,
                    size,
                    size * 0.08F,
                    color);
        } else {
            // Without an icon, the label is centred with 9 units of margin on each side.
            AbyssType.centered(
                    graphics,
                    text,
                    rect.centerX(),
                    rect.centerY() - size / 2F,
                    rect.w() - 18,
                    size,
                    size * 0.08F,
                    color);
        }
    }

    /**
     * Draws an arch 300 × 420 units, centred on cx and standing on bottom, topped by a large
     * crystal, with crystal clusters at its base and six floating shards. epoch drives the shard
     * motion.
     */
    public static void gate(GuiGraphics graphics, float cx, float bottom, float epoch, float alpha) {
        if (alpha < 0.003F) return;
        float effectiveScale =
                Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        // The texture is scaled from the 300 × 420 design, with a 32-pixel floor on each axis.
        int textureWidth = Math.max(32, Math.round(300F * effectiveScale));
        int textureHeight = Math.max(32, Math.round(420F * effectiveScale));
        MaskTextures.Sprite sprite =
                MaskTextures.get(
                        "covenant-gate-" + textureWidth + "-" + textureHeight,
                        textureWidth,
                        textureHeight,
                        () -> gateMasks(textureWidth, textureHeight));
        // Layers 0–2 are body, glow and edge, matching gateMasks' return order.
        MaskTextures.draw(graphics, sprite, 0, cx - 150F, bottom - 420F, 300F, 420F, 0xFF102C48, alpha * 0.60F);
        MaskTextures.draw(graphics, sprite, 1, cx - 150F, bottom - 420F, 300F, 420F, 0xFF168BFF, alpha * 0.42F);
        MaskTextures.draw(graphics, sprite, 2, cx - 150F, bottom - 420F, 300F, 420F, 0xFF63D8FF, alpha * 0.65F);
        // The crest crystal is centred 397 units up, near the 17-unit apex of the 420-tall mask.
        crystal(graphics, cx, bottom - 397F, 73F, 0F, alpha);
        clusters(graphics, cx, bottom, alpha);
        // Small shards bob gently along both sides of the arch.
        for (int i = 0; i < 6; i++) {
            // Shards alternate sides at ±92, each 48 units above the previous, starting 56 up. The
            // phase offset i desynchronises their ±3-unit bob, and reduced motion pins them at
            // rest.
            float tone =
                    bottom - 56F - i * 48F
                            + (Ui.reducedMotion() ? 0F : (float) Math.sin(epoch * 0.4F + i) * 3F);
            crystal(graphics, cx + (i % 2 == 0 ? -92F : 92F), tone, 11F, 0F, alpha * 0.4F);
        }
    }

    /**
     * Builds body, glow and edge masks for the gate by scaling coordinates from a 300 × 420 design
     * space to the texture size.
     */
    public static float[][] gateMasks(int width, int height) {
        float scaleX = width / 300F;
        float scaleY = height / 420F;
        // One closed path traces the outer edge up the left, over the apex at y 17 and down the
        // right. It returns along the inner edge (apex y 39), so the filled region is a band 21
        // units thick with an open interior.
        VectorMask.Path arch =
                new VectorMask.Path()
                        .moveTo(23F * scaleX, 412F * scaleY)
                        .lineTo(23F * scaleX, 110F * scaleY)
                        .cubicTo(
                                23F * scaleX, 50F * scaleY,
                                76F * scaleX, 24F * scaleY,
                                150F * scaleX, 17F * scaleY)
                        .cubicTo(
                                224F * scaleX, 24F * scaleY,
                                277F * scaleX, 50F * scaleY,
                                277F * scaleX, 110F * scaleY)
                        .lineTo(277F * scaleX, 412F * scaleY)
                        .lineTo(256F * scaleX, 412F * scaleY)
                        .lineTo(256F * scaleX, 112F * scaleY)
                        .cubicTo(
                                256F * scaleX, 66F * scaleY,
                                213F * scaleX, 47F * scaleY,
                                150F * scaleX, 39F * scaleY)
                        .cubicTo(
                                87F * scaleX, 47F * scaleY,
                                44F * scaleX, 66F * scaleY,
                                44F * scaleX, 112F * scaleY)
                        .lineTo(44F * scaleX, 412F * scaleY)
                        .close();
        VectorMask body = new VectorMask(width, height);
        body.fill(arch, 1F);
        VectorMask glow = new VectorMask(width, height);
        // Glow and stroke widths scale with scaleX only, so a non-proportional texture keeps line
        // weights tied to the horizontal scale.
        glow.glow(arch, 2F * scaleX, 0.45F);
        VectorMask edge = new VectorMask(width, height);
        edge.stroke(arch, 0.8F * scaleX, 1F);
        // Eight studs per side, at design x 34 and 266 (within the pillar bands) and y 119 to 378
        // in steps of 37, are stroked into the edge mask.
        for (int i = 0; i < 8; i++)
            for (int side : new int[] {-1, 1})
                edge.stroke(
                        new VectorMask.Path().diamond(
                                (150F + side * 116F) * scaleX,
                                (119F + i * 37F) * scaleY,
                                2.5F * scaleX),
                        0.7F * scaleX,
                        0.72F);
        return new float[][] {body.alpha(), glow.alpha(), edge.alpha()};
    }

    /**
     * Draws a four-row resource panel with the labels HEALTH, MAGICULES, EXISTENCE POINTS and
     * AURA. values needs four entries; progress and fill are read at indices 0, 1 and 3.
     */
    public static void resources(
            GuiGraphics graphics,
            Rect rect,
            String[] values,
            double[] progress,
            double[] fill,
            float rise,
            float alpha) {
        AbyssSkin.panel(graphics, rect, alpha);
        String[] labels = {"HEALTH", "MAGICULES", "EXISTENCE POINTS", "AURA"};
        RunicIcons.Symbol[] icons = {
            RunicIcons.Symbol.HEART,
            RunicIcons.Symbol.SOULS,
            RunicIcons.Symbol.SOUL_GRADE,
            RunicIcons.Symbol.ALIGNMENT
        };
        // The rows split the panel height equally, and every element is positioned relative to the
        // row's top, y.
        float rowH = rect.h() / 4F;
        for (int i = 0; i < 4; i++) {
            float y = rect.y() + i * rowH;
            // The icon centre sits at 42% of the row height, 26 units in; label and value text
            // start at 52.
            RunicIcons.paint(
                    graphics,
                    icons[i],
                    rect.x() + 26F,
                    y + rowH * 0.42F,
                    25F,
                    true,
                    alpha);
            AbyssType.label(
                    graphics,
                    labels[i],
                    rect.x() + 52,
                    y + 10,
                    rect.w() - 65,
                    8F,
                    0.6F,
                    alphaOf(0xFFA9B7CC, alpha));
            // The value baseline position is rounded to a whole pixel because this call takes an
            // integer y.
            AstralSkin.body(
                    graphics, values[i], rect.x() + 52, Math.round(y + 23), rect.w() - 65, 15, alphaOf(0xFFD8F6FF, alpha));
            // The existence-points row has no meter, only a divider.
            if (i != 2)
                AbyssSkin.meter(
                        graphics,
                        rect.x() + 52,
                        y + rowH - 11F,
                        rect.w() - 66,
                        5F,
                        progress[i],
                        fill[i],
                        rise,
                        alpha);
            else
                Draw.hline(
                        graphics,
                        rect.x() + 52,
                        y + rowH - 9F,
                        rect.w() - 66,
                        0.5F,
                        alphaOf(0xFF536579, alpha * 0.7F));
        }
    }

    /**
     * Draws a dark humanoid silhouette 0.62 × size wide and size tall, standing on cy and centred
     * on cx, with a question mark over its upper part.
     */
    public static void rival(GuiGraphics graphics, float cx, float cy, float size, float alpha) {
        float effectiveScale =
                Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        // Uses the same scale rule as crystal, with floors of 20 × 32 pixels.
        int textureWidth = Math.max(20, Math.round(size * 0.62F * effectiveScale));
        int textureHeight = Math.max(32, Math.round(size * effectiveScale));
        MaskTextures.Sprite sprite =
                MaskTextures.get(
                        "covenant-rival-" + textureWidth + "-" + textureHeight,
                        textureWidth,
                        textureHeight,
                        () -> {
                            // The outline goes clockwise from the head's top-left: head to 28%,
                            // right arm out to 94% width, right leg, the gap between the legs at
                            // 72%, left leg, left arm, then back to the head.
                            VectorMask.Path silhouette =
                                    new VectorMask.Path()
                                            .moveTo(textureWidth * 0.32F, textureHeight * 0.03F)
                                            .lineTo(textureWidth * 0.68F, textureHeight * 0.03F)
                                            .lineTo(textureWidth * 0.68F, textureHeight * 0.28F)
                                            .lineTo(textureWidth * 0.82F, textureHeight * 0.28F)
                                            .lineTo(textureWidth * 0.94F, textureHeight * 0.59F)
                                            .lineTo(textureWidth * 0.78F, textureHeight * 0.63F)
                                            .lineTo(textureWidth * 0.67F, textureHeight * 0.44F)
                                            .lineTo(textureWidth * 0.67F, textureHeight * 0.67F)
                                            .lineTo(textureWidth * 0.76F, textureHeight * 0.98F)
                                            .lineTo(textureWidth * 0.51F, textureHeight * 0.98F)
                                            .lineTo(textureWidth * 0.46F, textureHeight * 0.72F)
                                            .lineTo(textureWidth * 0.40F, textureHeight * 0.98F)
                                            .lineTo(textureWidth * 0.17F, textureHeight * 0.98F)
                                            .lineTo(textureWidth * 0.30F, textureHeight * 0.65F)
                                            .lineTo(textureWidth * 0.29F, textureHeight * 0.43F)
                                            .lineTo(textureWidth * 0.16F, textureHeight * 0.64F)
                                            .lineTo(textureWidth * 0.03F, textureHeight * 0.57F)
                                            .lineTo(textureWidth * 0.19F, textureHeight * 0.28F)
                                            .lineTo(textureWidth * 0.32F, textureHeight * 0.28F)
                                            .close();
                            VectorMask silhouetteMask = new VectorMask(textureWidth, textureHeight);
                            silhouetteMask.fill(silhouette, 1F);
                            VectorMask silhouetteEdge = new VectorMask(textureWidth, textureHeight);
                            silhouetteEdge.stroke(silhouette, 0.7F * effectiveScale, 0.9F);
                            return new float[][] {silhouetteMask.alpha(), silhouetteEdge.alpha()};
                        });
        // Layer 0 is a solid dark fill and layer 1 a faint outline on top. The quad's bottom is
        // cy, so cy acts as the figure's feet.
        MaskTextures.draw(
                graphics,
                sprite,
                0,
                cx - size * 0.31F,
                cy - size,
                size * 0.62F,
                size,
                0xFF020A18,
                alpha);
        MaskTextures.draw(
                graphics,
                sprite,
                1,
                cx - size * 0.31F,
                cy - size,
                size * 0.62F,
                size,
                0xFF63D8FF,
                alpha * 0.65F);
        // The "?" is centred a quarter of the figure's height below its top, around the head.
        AstralSkin.centerTitle(
                graphics,
                "?",
                cx,
                cy - size * 0.75F,
                90F,
                67F,
                alphaOf(0xFFD8F6FF, alpha * 0.9F));
    }
}
