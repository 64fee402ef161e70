/*
 * Draws the local player as a posed figure for the rebirth screens: a mouse-following preview,
 * cinematic and portrait views, and flipped reflections, all passed through one private render
 * path. That path rewrites the player's body, head and pitch angles. Unless gear is kept, it also
 * empties the held hands and armour slots. It puts all of these back in a finally block. Static
 * quaternions, a vector and an armour array are reused scratch, so one render must finish before
 * the next starts. A render failure outside warm-up sets a static flag that makes every public
 * entry point return early from then on.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class EntityPreview {
  /**
   * Set once a non-warm-up render throws; nothing here clears it, so previews stay off afterwards.
   */
  private static boolean broken;
  /**
   * True only while the inventory entity renderer call inside render is running; other code can
   * query it through drawing().
   */
  private static boolean drawing;
  /**
   * Mirrors render's gazeOverride for the length of that same call and is reset to false
   * afterwards.
   */
  private static boolean originalBody;

  private EntityPreview() {}

  public static boolean drawing() {
    return drawing;
  }

  public static boolean originalBody() {
    return originalBody;
  }

  /**
   * Scratch rotations: POSE is the figure's model rotation and CAM the camera rotation handed to
   * the inventory renderer; both are rebuilt on every render.
   */
  private static final Quaternionf POSE = new Quaternionf();
  private static final Quaternionf CAM = new Quaternionf();
  private static final Vector3f ZERO = new Vector3f();
  /**
   * Holds the armour stacks taken off during one render so the finally block can put them back;
   * emptied again afterwards.
   */
  private static final ItemStack[] ARMOR = {
    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
  };

  /**
   * Scales a base height by the selected race's size: the factor is 1 + sizeRaw, with NaN treated
   * as 0, clamped to 0.0625..1.5, and the result is at least 1. With height0 80, sizeRaw -0.5
   * gives 40, sizeRaw 2 gives 120 (capped at 1.5) and sizeRaw -1 gives 5. No selection or no stats
   * returns height0 unchanged.
   */
  public static int heightPx(@Nullable RaceFacts sel, int height0) {
    if (sel == null || sel.stats() == null) {
      return height0;
    }
    double raw = sel.stats().sizeRaw();
    if (Double.isNaN(raw)) {
      raw = 0;
    }
    double e = Mth.clamp(1.0 + raw, 0.0625, 1.5);
    return Math.max(1, (int) Math.round(height0 * e));
  }

  /**
   * True with no selection or when the race shrinks the figure below 90% of the base: base 80
   * gives a threshold of 72, so sizeRaw -0.1 (72) is false and -0.2 (64) is true.
   */
  public static boolean showFormerSelf(@Nullable RaceFacts sel, int heightPx) {
    return sel == null || heightPx(sel, heightPx) < 0.9 * heightPx;
  }

  /**
   * Mouse-following preview with no extra yaw.
   */
  public static void draw(
      GuiGraphics g,
      LocalPlayer player,
      int footX,
      int footY,
      int scale,
      int heightPx,
      int mouseX,
      int mouseY,
      float partial) {
    draw(g, player, footX, footY, scale, heightPx, mouseX, mouseY, partial, 0f);
  }

  public static void draw(
      GuiGraphics g,
      LocalPlayer player,
      int footX,
      int footY,
      int scale,
      int heightPx,
      int mouseX,
      int mouseY,
      float partial,
      float yaw) {
    if (broken || player == null) {
      return;
    }
    if (partial < 0.34f) {
      return;
    }
    if (heightPx <= 0) {
      return;
    }
    // The clip box spans 0.75*scale on each side of the feet, from 1.5*scale+4 above them to 6
    // below; with scale 40 at (100, 200) that is x 70..130, y 136..206. The mouse steers head and
    // body, and yaw is added to both facings.
    render(
        g,
        player,
        footX,
        footY,
        scale,
        heightPx,
        mouseX,
        mouseY,
        Math.round(footX - 0.75f * scale),
        Math.round(footY - 1.5f * scale - 4f),
        Math.round(footX + 0.75f * scale),
        footY + 6,
        false,
        yaw,
        false,
        0,
        false);
  }

  /**
   * Fixed-gaze view: a look point 0.9*heightPx above the feet makes the mouse-driven angles zero,
   * and gaze override then turns the whole figure by lookX degrees of yaw and lookYScreen degrees
   * of pitch.
   */
  public static void cinematic(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float scale,
      float heightPx,
      float lookX,
      float lookYScreen) {
    if (broken || player == null || heightPx <= 0) {
      return;
    }
    render(
        g,
        player,
        footX,
        footY,
        scale,
        heightPx,
        footX,
        footY - 0.9f * heightPx,
        (int) Math.floor(footX - 0.85f * scale),
        (int) Math.floor(footY - 1.6f * scale - 8),
        (int) Math.ceil(footX + 0.85f * scale),
        (int) Math.ceil(footY + 12),
        false,
        lookX,
        true,
        lookYScreen,
        false);
  }

  /**
   * Tinted variant; the shader colour is reset to opaque white afterwards, not to whatever it was
   * before.
   */
  public static void cinematic(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float scale,
      float heightPx,
      float lookX,
      float lookYScreen,
      float r,
      float gg,
      float b) {
    RenderSystem.setShaderColor(r, gg, b, 1f);
    try {
      cinematic(g, player, footX, footY, scale, heightPx, lookX, lookYScreen);
    } finally {
      RenderSystem.setShaderColor(1, 1, 1, 1);
    }
  }

  /**
   * Reflection below the feet: the pose is flipped vertically about the foot point and squashed by
   * dropDepth, so the clip box runs downward from just above the feet.
   */
  public static void mirrored(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float scale,
      float heightPx,
      float dropDepth,
      float r,
      float gg,
      float b,
      boolean upsideDown,
      float lookX,
      float lookYScreen,
      float drawnMouseX,
      float drawnMouseY) {
    if (broken || player == null || heightPx <= 0 || dropDepth <= 0.01f) {
      return;
    }
    g.pose().pushPose();
    RenderSystem.setShaderColor(r, gg, b, 1f);
    try {
      g.pose().translate(footX, footY, 0);
      g.pose().scale(1, -dropDepth, 1);
      g.pose().translate(-footX, -footY, 0);
      // Upside-down uses the fixed gaze as cinematic does, with pitch negated for the flip.
      // Otherwise the drawn mouse point steers the figure, and bodyPitch is ignored because gaze
      // override is off.
      render(
          g,
          player,
          footX,
          footY,
          scale,
          heightPx,
          upsideDown ? footX : drawnMouseX,
          upsideDown ? footY - 0.9f * heightPx : drawnMouseY,
          (int) Math.floor(footX - 0.85f * scale),
          (int) Math.floor(footY - 2),
          (int) Math.ceil(footX + 0.85f * scale),
          (int) Math.ceil(footY + 1.6f * scale * dropDepth + 16),
          false,
          upsideDown ? lookX : 0f,
          upsideDown,
          -lookYScreen,
          false);
    } finally {
      RenderSystem.setShaderColor(1, 1, 1, 1);
      g.pose().popPose();
    }
  }

  /**
   * Runs one render in warm-up mode with an empty clip box, so nothing shows. A failure here is
   * only logged at debug level and does not disable previews. The pending batch is flushed first.
   */
  public static void warm(GuiGraphics g, LocalPlayer player) {
    if (broken || player == null) {
      return;
    }
    g.flush();
    render(g, player, 60, 120, 80, 80, 60, 60, 0, 0, 0, 0, true, 0f, false, 0f, false);
  }

  public static void portrait(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float heightPx,
      float lookX,
      float lookYScreen,
      float x1,
      float y1,
      float x2,
      float y2) {
    portrait(g, player, footX, footY, heightPx, lookX, lookYScreen, x1, y1, x2, y2, true);
  }

  /**
   * Unlike the other views, the figure's scale equals heightPx and the look point is used as
   * given.
   */
  public static void portrait(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float heightPx,
      float lookX,
      float lookYScreen,
      float x1,
      float y1,
      float x2,
      float y2,
      boolean keepGear) {
    if (broken || player == null || heightPx <= 0) {
      return;
    }
    // The clip rectangle is given in local coordinates and mapped through the current pose. The
    // min/max keep it ordered when the pose flips an axis, as lakeReflection's negative y scale
    // does.
    Vector3f tl = g.pose().last().pose().transformPosition(new Vector3f(x1, y1, 0));
    Vector3f br = g.pose().last().pose().transformPosition(new Vector3f(x2, y2, 0));
    render(
        g,
        player,
        footX,
        footY,
        heightPx,
        heightPx,
        lookX,
        lookYScreen,
        (int) Math.floor(Math.min(tl.x, br.x)),
        (int) Math.floor(Math.min(tl.y, br.y)),
        (int) Math.ceil(Math.max(tl.x, br.x)),
        (int) Math.ceil(Math.max(tl.y, br.y)),
        false,
        0f,
        false,
        0f,
        keepGear);
  }

  /**
   * Dark blue reflection of the portrait view, flipped and squashed about the feet like mirrored,
   * with gear left off.
   */
  public static void lakeReflection(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float heightPx,
      float dropDepth) {
    if (broken || player == null || heightPx <= 0 || dropDepth <= 0) {
      return;
    }
    // Cloned so the saved values stay fixed even if the returned array is the one setShaderColor
    // writes into; the colour in force before is put back, not white.
    float[] saved = RenderSystem.getShaderColor().clone();
    g.pose().pushPose();
    try {
      g.pose().translate(footX, footY, 0);
      g.pose().scale(1, -dropDepth, 1);
      g.pose().translate(-footX, -footY, 0);
      RenderSystem.setShaderColor(0.11f, 0.22f, 0.34f, 1f);
      portrait(
          g,
          player,
          footX,
          footY,
          heightPx,
          footX,
          footY - heightPx * 0.70f,
          footX - heightPx,
          footY - heightPx - 8,
          footX + heightPx,
          footY + 2,
          false);
    } finally {
      RenderSystem.setShaderColor(saved[0], saved[1], saved[2], saved[3]);
      g.pose().popPose();
    }
  }

  /**
   * Poses the player, draws it through the vanilla inventory entity renderer inside a scissor box,
   * then undoes every change. Scale maps hitbox height to heightPx: 80 px on a 1.8-block hitbox
   * gives about 44.4 per block. The look point becomes offsets fx and fy from the feet and from a
   * head point 0.9*heightPx above them, each divided by scale and clamped to ±1. A point one scale
   * left of the feet gives fx 1, so head yaw 15° and body 7°.
   */
  private static void render(
      GuiGraphics g,
      LocalPlayer player,
      float footX,
      float footY,
      float scale,
      float heightPx,
      float mouseX,
      float mouseY,
      int sx0,
      int sy0,
      int sx1,
      int sy1,
      boolean warmup,
      float yawOffsetDeg,
      boolean gazeOverride,
      float bodyPitch,
      boolean keepGear) {
    float bbHeight = Math.max(0.1f, player.getBbHeight());
    float entityScale = heightPx / bbHeight;
    float fx = Mth.clamp((footX - mouseX) / Math.max(1f, scale), -1f, 1f);
    float fy = Mth.clamp((footY - 0.9f * heightPx - mouseY) / Math.max(1f, scale), -1f, 1f);
    float yawDeg = 15f * (float) Math.sin(fx * Math.PI / 2.0);
    float bodyDeg = 7f * (float) Math.sin(fx * Math.PI / 2.0);
    float pitchDeg = 8f * (float) Math.sin(fy * Math.PI / 2.0);
    // Rotating Z by pi stands the model upright in GUI space. The camera takes only 0.375 of the
    // pitch, converted from degrees to radians.
    POSE.identity().rotateZ((float) Math.PI);
    CAM.identity().rotateX(pitchDeg * 0.375f * 0.017453292f);
    POSE.mul(CAM);
    // Gaze override replaces the mouse-driven rotation with the given pitch and yaw, and zeroes
    // the yaw offset so it is not added to the body angles as well.
    if (gazeOverride) {
      CAM.identity().rotateX(bodyPitch * 0.017453292f).rotateY(yawOffsetDeg * 0.017453292f);
      POSE.identity().rotateZ((float) Math.PI).mul(CAM);
      yawOffsetDeg = 0f;
    }
    // Original angles are kept so the finally block restores them whatever happens.
    float bodyRotO = player.yBodyRot;
    float yRotO = player.getYRot();
    float xRotO = player.getXRot();
    float headYO = player.yHeadRotO;
    float headY = player.yHeadRot;
    Inventory inv = player.getInventory();
    int sel = inv.selected;
    // The main hand counts only for a hotbar index that lies within the item list.
    ItemStack main =
        Inventory.isHotbarSlot(sel) && sel < inv.items.size() ? inv.items.get(sel) : ItemStack.EMPTY;
    ItemStack off = inv.offhand.isEmpty() ? ItemStack.EMPTY : inv.offhand.get(0);
    int armorCount = Math.min(ARMOR.length, inv.armor.size());
    boolean worn = false;
    for (int i = 0; i < armorCount; i++) {
      ARMOR[i] = inv.armor.get(i);
      worn |= !ARMOR[i].isEmpty();
    }
    // Held items and armour are taken off for the preview and put back afterwards.
    boolean strip = !keepGear && (!main.isEmpty() || !off.isEmpty() || worn);
    PoseStack.Pose pose = g.pose().last();
    g.enableScissor(sx0, sy0, sx1, sy1);
    try {
      if (strip) {
        if (!main.isEmpty()) {
          inv.items.set(sel, ItemStack.EMPTY);
        }
        if (!off.isEmpty()) {
          inv.offhand.set(0, ItemStack.EMPTY);
        }
        for (int i = 0; i < armorCount; i++) {
          if (!ARMOR[i].isEmpty()) {
            inv.armor.set(i, ItemStack.EMPTY);
          }
        }
      }
      // Facing 180 turns the figure toward the viewer; old and new head yaw are set equal so no
      // interpolation shows.
      player.yBodyRot = 180f + bodyDeg + yawOffsetDeg;
      player.setYRot(180f + yawDeg + yawOffsetDeg);
      player.setXRot(-pitchDeg);
      player.yHeadRot = player.getYRot();
      player.yHeadRotO = player.getYRot();
      ZERO.set(0, 0, 0);
      drawing = true;
      EntityPreview.originalBody = gazeOverride;
      InventoryScreen.renderEntityInInventory(g, footX, footY, entityScale, ZERO, POSE, CAM, player);
    } catch (Throwable t) {
      restoreAfterThrow(g, pose);
      if (warmup) {
        TensuraInterface.LOG.debug(
            "Tempest Rebirth: body warm-up failed (the preview itself is unaffected)", t);
      } else {
        broken = true;
        TensuraInterface.LOG.error(
            "Tempest Rebirth: the body preview failed and is off for this session", t);
      }
    } finally {
      // Runs on success and failure: flags are cleared, each removed stack goes back into its
      // slot, scratch armour is emptied, angles are restored and the scissor opened above is
      // closed.
      drawing = false;
      EntityPreview.originalBody = false;
      if (strip) {
        if (!main.isEmpty()) {
          inv.items.set(sel, main);
        }
        if (!off.isEmpty()) {
          inv.offhand.set(0, off);
        }
        for (int i = 0; i < armorCount; i++) {
          if (!ARMOR[i].isEmpty()) {
            inv.armor.set(i, ARMOR[i]);
          }
        }
      }
      for (int i = 0; i < armorCount; i++) {
        ARMOR[i] = ItemStack.EMPTY;
      }
      player.yBodyRot = bodyRotO;
      player.setYRot(yRotO);
      player.setXRot(xRotO);
      player.yHeadRotO = headYO;
      player.yHeadRot = headY;
      g.disableScissor();
    }
  }

  /**
   * Pops the pose stack back to the entry recorded before drawing, at most 64 times and never past
   * the last entry (clear() is true when one remains). It then turns entity shadows back on and
   * resets lighting for 3D items. Each step swallows its own failure so one does not stop the
   * rest.
   */
  private static void restoreAfterThrow(GuiGraphics g, PoseStack.Pose cutRoot) {
    try {
      PoseStack stack = g.pose();
      for (int i = 0; i < 64 && stack.last() != cutRoot; i++) {
        if (stack.clear()) {
          break;
        }
        stack.popPose();
      }
    } catch (Throwable ignored) {
    }
    try {
      Minecraft.getInstance().getEntityRenderDispatcher().setRenderShadow(true);
    } catch (Throwable ignored) {
    }
    try {
      Lighting.setupFor3DItems();
    } catch (Throwable ignored) {
    }
  }
}
