/*
 * Draws a round panel, a texture or a full-screen fill that is only partly uncovered by an ink
 * pattern. Each target is split into a 48 by 48 grid of quads, and each grid corner gets an alpha
 * from InkPattern.Field.exposure at the current reveal; reveal at or below zero draws nothing.
 * When reveal is at or above one, or reduced motion is on, a plain solid draw is used instead.
 * Texture fields are cached per texture and direction in FIELDS, and the centre fill keeps one
 * cached field; each is rebuilt only when its field rectangle changes.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class InkReveal {
  /**
   * Grid resolution: 48 cells per side gives 49 * 49 = 2401 corner colours and 2304 quads per
   * draw.
   */
  private static final int STEPS = 48;
  /**
   * Spans -1..1 on both axes, so corner (x, y) sits at u = -1 + 2x/48, the same coordinates panel
   * uses to find the disc edge.
   */
  private static final InkPattern.Field PANEL = new InkPattern.Field(STEPS, -1F, -1F, 2F, 2F);
  /**
   * Holds the last field rectangle for each texture and direction, so repeated draws at the same
   * placement reuse the built field.
   */
  private static final Map<FieldKey, PreparedField> FIELDS = new HashMap<>();
  /**
   * The single field reused by fillFromCentre; it is rebuilt whenever the screen aspect changes.
   */
  private static PreparedField centreFill;

  private InkReveal() {}

  public static void panel(GuiGraphics graphics, float cx, float cy, float radius, float reveal, int colour) {
    if (reveal <= 0F) return;
    if (reveal >= 1F || Ui.reducedMotion()) {
      Draw.disc(graphics, cx, cy, radius * .95F, colour);
      return;
    }
    // Corner colours are computed once and shared by the up to four quads that touch each corner.
    int[] colours = new int[(STEPS + 1) * (STEPS + 1)];
    for (int y = 0; y <= STEPS; y++)
      for (int x = 0; x <= STEPS; x++) {
        float u = -1F + 2F * x / STEPS, v = -1F + 2F * y / STEPS;
        // Fades alpha to zero over a band 0.025 wide inside radius .95, matching the fully
        // revealed disc: distance .94 gives (.95 - .94) / .025 = .4, while .925 or less gives 1.
        float edge = Math.max(0F, Math.min(1F, (.95F - (float) Math.sqrt(u * u + v * v)) / .025F));
        colours[y * (STEPS + 1) + x] = Palette.alpha(colour, edge * PANEL.exposure(y * (STEPS + 1) + x, reveal));
      }
    Matrix4f pose = graphics.pose().last().pose();
    var buffer = GuiShapes.buffer(graphics);
    for (int y = 0; y < STEPS; y++)
      for (int x = 0; x < STEPS; x++) {
        // Index of the quad's top-left corner; adding STEPS + 1 gives the row below, adding 1 the
        // next column and adding STEPS + 2 the diagonal.
        int first = y * (STEPS + 1) + x;
        // The grid covers a square 2 * radius wide, centred on cx, cy.
        float left = cx - radius + 2F * radius * x / STEPS;
        float right = cx - radius + 2F * radius * (x + 1) / STEPS;
        float top = cy - radius + 2F * radius * y / STEPS;
        float bottom = cy - radius + 2F * radius * (y + 1) / STEPS;
        // Corners go top-left, bottom-left, bottom-right, top-right, and each takes its colour
        // from the matching grid index.
        buffer.addVertex(pose, left, top, 0F).setColor(colours[first]);
        buffer.addVertex(pose, left, bottom, 0F).setColor(colours[first + STEPS + 1]);
        buffer.addVertex(pose, right, bottom, 0F).setColor(colours[first + STEPS + 2]);
        buffer.addVertex(pose, right, top, 0F).setColor(colours[first + 1]);
      }
    Draw.endGeom(graphics);
  }

  public static void texture(GuiGraphics graphics, SmoothTex texture, float x, float y, float w, float h,
      float fieldX, float fieldY, float fieldSize, float reveal, float alpha) {
    texture(graphics, texture, x, y, w, h, fieldX, fieldY, fieldSize, reveal, alpha, false);
  }

  public static void textureFromCentre(GuiGraphics graphics, SmoothTex texture, float x, float y, float w, float h,
      float fieldX, float fieldY, float fieldSize, float reveal, float alpha) {
    texture(graphics, texture, x, y, w, h, fieldX, fieldY, fieldSize, reveal, alpha, true);
  }

  private static void texture(GuiGraphics graphics, SmoothTex texture, float x, float y, float w, float h,
      float fieldX, float fieldY, float fieldSize, float reveal, float alpha, boolean fromCentre) {
    if (reveal <= 0F || alpha <= .002F || w <= 0F || h <= 0F) return;
    if (reveal >= 1F || Ui.reducedMotion()) {
      Draw.tex(graphics, texture, x, y, w, h, alpha);
      return;
    }
    // Pending batched and GuiGraphics draws are flushed first so they land beneath this
    // immediate-mode draw.
    SpriteBatch.flushForImmediate(graphics);
    graphics.flush();
    // Resets the shader colour so only the per-vertex alpha fades the texture.
    graphics.setColor(1F, 1F, 1F, 1F);
    RenderSystem.setShaderTexture(0, texture.id());
    RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.disableCull();
    try {
      // Expresses the rectangle in fieldSize units from the field origin, so textures given the
      // same origin and size sample one shared field space; e.g. x = 110, fieldX = 100, fieldSize
      // = 200 gives fx = .05.
      float fx = (x - fieldX) / fieldSize, fy = (y - fieldY) / fieldSize;
      float fw = w / fieldSize, fh = h / fieldSize;
      var key = new FieldKey(texture.id(), fromCentre);
      var prepared = FIELDS.get(key);
      // Uses an exact float comparison, so any movement or resize rebuilds this key's field.
      if (prepared == null || prepared.x() != fx || prepared.y() != fy || prepared.w() != fw || prepared.h() != fh) {
        prepared = new PreparedField(fx, fy, fw, fh, new InkPattern.Field(STEPS, fx, fy, fw, fh, fromCentre));
        FIELDS.put(key, prepared);
      }
      int[] colours = new int[(STEPS + 1) * (STEPS + 1)];
      for (int i = 0; i < colours.length; i++)
        colours[i] = Math.round(255F * alpha * prepared.field().exposure(i, reveal)) << 24 | 0x00ffffff;
      Matrix4f pose = graphics.pose().last().pose();
      var buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
      for (int py = 0; py < STEPS; py++)
        for (int px = 0; px < STEPS; px++) {
          int first = py * (STEPS + 1) + px;
          // The same grid fractions serve as UVs, so the whole texture is stretched across the
          // rectangle.
          vertex(buffer, pose, x, y, w, h, px / (float) STEPS, py / (float) STEPS, colours[first]);
          vertex(buffer, pose, x, y, w, h, px / (float) STEPS, (py + 1F) / STEPS, colours[first + STEPS + 1]);
          vertex(buffer, pose, x, y, w, h, (px + 1F) / STEPS, (py + 1F) / STEPS, colours[first + STEPS + 2]);
          vertex(buffer, pose, x, y, w, h, (px + 1F) / STEPS, py / (float) STEPS, colours[first + 1]);
        }
      BufferUploader.drawWithShader(buffer.buildOrThrow());
    } finally {
      // Runs even if building the buffer throws, so cull and blend are always restored.
      RenderSystem.enableCull();
      RenderSystem.disableBlend();
      graphics.setColor(1F, 1F, 1F, 1F);
    }
  }

  public static void fillFromCentre(GuiGraphics graphics, int width, int height, float reveal, int colour) {
    if (reveal <= 0F || width <= 0 || height <= 0) return;
    if (reveal >= 1F || Ui.reducedMotion()) {
      Draw.fill(graphics, 0F, 0F, width, height, colour);
      return;
    }
    // Half the screen diagonal; dividing by it puts the screen corners at distance 1 from the
    // centre. For 640x360 it is hypot(320, 180) ≈ 367.1, giving x ≈ -.872 and y ≈ -.490.
    float normalisation = (float) Math.hypot(width / 2F, height / 2F);
    float x = -width / (2F * normalisation), y = -height / (2F * normalisation);
    float fieldWidth = -2F * x, fieldHeight = -2F * y;
    // Width and height follow from x and y, so comparing x and y is enough.
    if (centreFill == null || centreFill.x() != x || centreFill.y() != y)
      centreFill = new PreparedField(x, y, fieldWidth, fieldHeight,
          new InkPattern.Field(STEPS, x, y, fieldWidth, fieldHeight, true));
    int[] colours = new int[(STEPS + 1) * (STEPS + 1)];
    for (int i = 0; i < colours.length; i++)
      colours[i] = Palette.alpha(colour, centreFill.field().exposure(i, reveal));
    Matrix4f pose = graphics.pose().last().pose();
    var buffer = GuiShapes.buffer(graphics);
    for (int y2 = 0; y2 < STEPS; y2++)
      for (int x2 = 0; x2 < STEPS; x2++) {
        int first = y2 * (STEPS + 1) + x2;
        // The grid covers the whole screen, from 0 to width and from 0 to height.
        float left = width * x2 / (float) STEPS, right = width * (x2 + 1F) / STEPS;
        float top = height * y2 / (float) STEPS, bottom = height * (y2 + 1F) / STEPS;
        buffer.addVertex(pose, left, top, 0F).setColor(colours[first]);
        buffer.addVertex(pose, left, bottom, 0F).setColor(colours[first + STEPS + 1]);
        buffer.addVertex(pose, right, bottom, 0F).setColor(colours[first + STEPS + 2]);
        buffer.addVertex(pose, right, top, 0F).setColor(colours[first + 1]);
      }
    Draw.endGeom(graphics);
  }

  /**
   * Places a grid point at fraction u, v of the rectangle and uses that same fraction as the
   * texture coordinate.
   */
  private static void vertex(BufferBuilder buffer, Matrix4f pose,
      float x, float y, float w, float h, float u, float v, int colour) {
    buffer.addVertex(pose, x + u * w, y + v * h, 0F).setUv(u, v).setColor(colour);
  }

  private record FieldKey(ResourceLocation texture, boolean fromCentre) {}
  private record PreparedField(float x, float y, float w, float h, InkPattern.Field field) {}
}
