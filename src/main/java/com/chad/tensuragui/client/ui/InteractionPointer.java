/*
 * Draws a pointer icon on a 72 by 58 design grid: a crosshair above a mouse body whose two buttons
 * light up when pressed. Four alpha masks (crosshair, body outline, left button, right button) are
 * rasterised at the current pixel size and cached under a size-based key. They are then drawn in
 * layers: a dark shadow offset by one unit, then tinted copies whose colour or opacity follows the
 * middle, left and right flags.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

public final class InteractionPointer {
  private InteractionPointer() {}

  public static void draw(GuiGraphics graphics, float nativeX, float nativeY, float scale,
      boolean middle, boolean left, boolean right) {
    // Pixels per design unit. The mask is rasterised at GUI scale times scale so it stays sharp on
    // screen.
    float rasterScale = (float) Ui.guiScale() * scale;
    int width = Math.max(1, Math.round(72F * rasterScale));
    int depth = Math.max(1, Math.round(58F * rasterScale));
    // The key contains the pixel size, so each guiScale and scale combination gets its own entry;
    // the supplier draws the four masks at that size.
    var sprite = MaskTextures.get("interaction-pointer-" + width + "x" + depth, width, depth, () -> {
      var middleShape = new VectorMask(width, depth);
      var outline = new VectorMask(width, depth);
      var leftButton = new VectorMask(width, depth);
      var rightButton = new VectorMask(width, depth);

      // Crosshair centre in design units; draw later offsets by these values so the hub lands on
      // nativeX, nativeY.
      float hubX = 36F, hubY = 18F;
      // For each sign, one horizontal and one vertical arm run from 4 to 10 units off the hub,
      // leaving a gap around the centre diamond.
      for (int sign : new int[] {-1, 1}) {
        middleShape.stroke(new VectorMask.Path()
            .moveTo((hubX + sign * 4F) * rasterScale, hubY * rasterScale)
            .lineTo((hubX + sign * 10F) * rasterScale, hubY * rasterScale), 1.5F * rasterScale, 1F);
        middleShape.stroke(new VectorMask.Path()
            .moveTo(hubX * rasterScale, (hubY + sign * 4F) * rasterScale)
            .lineTo(hubX * rasterScale, (hubY + sign * 10F) * rasterScale), 1.5F * rasterScale, 1F);
      }
      middleShape.fill(new VectorMask.Path().diamond(hubX * rasterScale, hubY * rasterScale,
          1.5F * rasterScale), 1F);

      // Top-left of the mouse body: an octagon 14 units wide, spanning y - 4 to y + 17 with 4-unit
      // corner cuts.
      float x = 10F, y = 31F;
      outline.stroke(new VectorMask.Path().moveTo(x * rasterScale, y * rasterScale)
          .lineTo((x + 4F) * rasterScale, (y - 4F) * rasterScale)
          .lineTo((x + 10F) * rasterScale, (y - 4F) * rasterScale)
          .lineTo((x + 14F) * rasterScale, y * rasterScale)
          .lineTo((x + 14F) * rasterScale, (y + 13F) * rasterScale)
          .lineTo((x + 10F) * rasterScale, (y + 17F) * rasterScale)
          .lineTo((x + 4F) * rasterScale, (y + 17F) * rasterScale)
          .lineTo(x * rasterScale, (y + 13F) * rasterScale)
          .close(), rasterScale, 1F);
      // A vertical divider between the buttons, then a horizontal line at y + 6 that closes off
      // the button area.
      outline.stroke(new VectorMask.Path().moveTo((x + 7F) * rasterScale, (y - 3F) * rasterScale)
          .lineTo((x + 7F) * rasterScale, (y + 5F) * rasterScale), rasterScale, 1F);
      outline.stroke(new VectorMask.Path().moveTo(x * rasterScale, (y + 6F) * rasterScale)
          .lineTo((x + 14F) * rasterScale, (y + 6F) * rasterScale), rasterScale, 1F);

      // Button pads: the left spans x + 2..x + 6 and the right x + 9..x + 12, both y..y + 4.
      leftButton.fill(new VectorMask.Path().moveTo((x + 2F) * rasterScale, y * rasterScale)
          .lineTo((x + 6F) * rasterScale, y * rasterScale)
          .lineTo((x + 6F) * rasterScale, (y + 4F) * rasterScale)
          .lineTo((x + 2F) * rasterScale, (y + 4F) * rasterScale).close(), 1F);
      rightButton.fill(new VectorMask.Path().moveTo((x + 9F) * rasterScale, y * rasterScale)
          .lineTo((x + 12F) * rasterScale, y * rasterScale)
          .lineTo((x + 12F) * rasterScale, (y + 4F) * rasterScale)
          .lineTo((x + 9F) * rasterScale, (y + 4F) * rasterScale).close(), 1F);
      // The order here fixes the layer indices 0 to 3 used by the draw calls below.
      return new float[][] {middleShape.alpha(), outline.alpha(), leftButton.alpha(), rightButton.alpha()};
    });

    // Offsets by the hub position so the crosshair centre sits on the given point.
    float left0 = nativeX - 36F * scale;
    float top0 = nativeY - 18F * scale;
    graphics.pose().pushPose();
    try {
      // Moves the pointer forward in depth, ahead of GUI content drawn at lower z.
      graphics.pose().translate(0F, 0F, 500F);
      // Shadow pass: crosshair and outline in a dark colour, shifted one scale unit right and
      // down.
      MaskTextures.draw(graphics, sprite, 0, left0 + scale, top0 + scale, 72F * scale, 58F * scale, 0xFF020A18, 1F);
      MaskTextures.draw(graphics, sprite, 1, left0 + scale, top0 + scale, 72F * scale, 58F * scale, 0xFF020A18, 1F);
      // The crosshair turns cyan while the middle flag is set.
      MaskTextures.draw(graphics, sprite, 0, left0, top0, 72F * scale, 58F * scale,
          middle ? 0xFF8FF3FF : 0xFFF4F1E8, 1F);
      MaskTextures.draw(graphics, sprite, 1, left0, top0, 72F * scale, 58F * scale, 0xFFF4F1E8, .9F);
      // Each button pad is drawn at full opacity when its flag is set and at .15 otherwise.
      MaskTextures.draw(graphics, sprite, 2, left0, top0, 72F * scale, 58F * scale,
          0xFF8FF3FF, left ? 1F : .15F);
      MaskTextures.draw(graphics, sprite, 3, left0, top0, 72F * scale, 58F * scale,
          0xFF8FF3FF, right ? 1F : .15F);
    } finally {
      // Popped in finally so the translate never leaks into later draws.
      graphics.pose().popPose();
    }
  }
}
