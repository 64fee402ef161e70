/*
 * Fills the screen with a lake background through the runic_lake shader, which is loaded during
 * shader registration. If that load failed, two vertical gradients are drawn instead. Uniforms are
 * set from horizon, cursor, pulse, water speed and charge, and depth, blend and shader state are
 * restored afterwards.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class LakeScene {
  private static ShaderInstance shader;

  private LakeScene() {}

  public static void registerShaders(RegisterShadersEvent event) {
    // The callback stores the shader once it is ready; until then, or after an IOException, draw
    // uses the gradient.
    try {
      event.registerShader(new ShaderInstance(event.getResourceProvider(), TensuraInterface.id("runic_lake"),
          DefaultVertexFormat.POSITION_TEX), instance -> shader = instance);
    } catch (IOException exception) {
      shader = null;
      TensuraInterface.LOG.warn("Lake shader unavailable; using the lake gradient", exception);
    }
  }

  public static void draw(GuiGraphics graphics, int width, int height, float horizon, float cursor,
      float pulse) {
    draw(graphics, width, height, horizon, cursor, pulse, 1F);
  }

  public static void draw(GuiGraphics graphics, int width, int height, float horizon, float cursor,
      float pulse, float waterSpeed) {
    draw(graphics, width, height, horizon, cursor, pulse, waterSpeed, 0F);
  }

  public static void draw(GuiGraphics graphics, int width, int height, float horizon, float cursor,
      float pulse, float waterSpeed, float charge) {
    if (shader == null) {
      // Horizon is a fraction of height; e.g. .4 on a 360 px screen splits at 144.
      int split = Math.clamp(Math.round(height * horizon), 0, height);
      // Fixed sky gradient above the split, water below whose top colour shifts with cursor.
      Draw.vGradient(graphics, 0F, 0F, width, split, 0xFF010409, 0xFF0A1E3A);
      Draw.vGradient(graphics, 0F, split, width, height,
          Palette.mix(0xFF06152C, 0xFF0E4F86, cursor), 0xFF020A18);
      return;
    }

    // Flushes batched sprites so they are not drawn over by this full-screen quad.
    SpriteBatch.flushForImmediate(graphics);
    // GUI scale times the pose's x scale gives framebuffer pixels, so ScreenSize matches real
    // resolution; abs keeps a mirrored pose positive.
    float guiScale = (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00());
    shader.getUniform("ScreenSize").set(width * guiScale, height * guiScale);
    // Reduced motion pins the pulse uniform to 12.
    shader.getUniform("Lake").set(horizon, waterSpeed, Ui.reducedMotion() ? 12F : pulse, cursor);
    shader.getUniform("Resonance").set(Math.clamp(charge, 0F, 1F));

    // Reads the live GL state so the finally block can put depth test and blend back exactly as
    // found.
    boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
    var previous = RenderSystem.getShader();
    RenderSystem.setShader(() -> shader);
    // Blend off: the quad fully replaces what is beneath it.
    RenderSystem.disableBlend();
    RenderSystem.disableDepthTest();
    try {
      Matrix4f pose = graphics.pose().last().pose();
      var buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
          DefaultVertexFormat.POSITION_TEX);
      // One quad covering the screen, with UVs running 0..1 across it.
      buffer.addVertex(pose, 0F, 0F, 0F).setUv(0F, 0F);
      buffer.addVertex(pose, 0F, height, 0F).setUv(0F, 1F);
      buffer.addVertex(pose, width, height, 0F).setUv(1F, 1F);
      buffer.addVertex(pose, width, 0F, 0F).setUv(1F, 0F);
      BufferUploader.drawWithShader(buffer.buildOrThrow());
    } finally {
      // The previous shader is restored only when one was set.
      if (previous != null) RenderSystem.setShader(() -> previous);
      if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
      if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
    }
  }
}
