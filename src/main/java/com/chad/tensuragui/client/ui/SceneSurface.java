/*
 * Draws text labels as depth-tested geometry inside a 3D scene, using the scene's view and
 * projection in place of the GUI's. Each label is shrunk to fit its width, centered on x, and
 * drawn twice: first as a dark shadow copy, then in its own color.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** Draws text labels as depth-tested geometry inside the 3D scene. */
public final class SceneSurface {
    public record Label(Component text, Matrix4f pose, float x, float y, float z, float width, float scale, int color) {}

    private SceneSurface() {}

    public static void draw(GuiGraphics graphics, List<Label> labels, Matrix4f model,
                            Matrix4f view, Matrix4f projection) {
        if (labels.isEmpty()) return;
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousSorting = RenderSystem.getVertexSorting();
        // An identity model-view is pushed so the label transform alone places the text.
        Matrix4fStack stack = RenderSystem.getModelViewStack(); stack.pushMatrix(); stack.identity();
        RenderSystem.applyModelViewMatrix();
        try {
            RenderSystem.setProjectionMatrix(projection, previousSorting);
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            Font font = Minecraft.getInstance().font;
            for (Label label : labels) {
                int width = font.width(label.text);
                // Text shrinks to fit label.width: a 50-pixel string in a width of 20 at scale 1
                // gets min(1, 0.4), so 0.4. Max(1, width) avoids dividing by zero for empty text.
                float scale = Math.min(label.scale, label.width / Math.max(1, width));
                // Negating y flips the font's downward y to point up in the scene; subtracting
                // width * scale / 2 centers the text on x.
                Matrix4f transform = new Matrix4f(view).mul(model).mul(label.pose)
                        .translate(label.x - width * scale / 2, label.y, label.z).scale(scale, -scale, scale);
                // Dark offset copy behind the text acts as a shadow.
                font.drawInBatch(label.text, 0, 0.65F, 0xFF010914, false,
                        new Matrix4f(transform).translate(0.5F, 0, 0.01F), graphics.bufferSource(),
                        Font.DisplayMode.NORMAL, 0, 15728880);
                font.drawInBatch(label.text, 0, 0, label.color, false, transform,
                        graphics.bufferSource(), Font.DisplayMode.NORMAL, 0, 15728880);
            }
            // Flushing here draws the batched text while the scene projection is still set.
            graphics.flush();
        } finally {
            // The saved projection and popped model-view put the GUI matrices back, even if
            // drawing throws.
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            stack.popMatrix(); RenderSystem.applyModelViewMatrix(); RenderSystem.disableBlend();
        }
    }
}
