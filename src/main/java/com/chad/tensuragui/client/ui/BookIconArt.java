/*
 * Defines a book icon as five Java2D paths on a 24-unit grid: cover, two pages, spine fold,
 * writing strokes and a diamond seal. masks converts the paths into VectorMask paths scaled to a
 * pixel size with padding and rasterises three alpha layers. svg serialises the same unscaled
 * paths into markup, so the raster and vector forms share one geometry. Stroke widths and
 * opacities in both outputs use the same multipliers.
 */
package com.chad.tensuragui.client.ui;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.Locale;

/** Vector book icon: alpha masks for rendering and an SVG form. */
public final class BookIconArt {
  private BookIconArt() {}

  private static Path2D.Float cover() {
    var p = new Path2D.Float();
    p.moveTo(2F, 6F);
    p.quadTo(7F, 3.6F, 12F, 6.4F);
    p.quadTo(17F, 3.6F, 22F, 6F);
    p.lineTo(22F, 20F);
    p.quadTo(17F, 17.6F, 12F, 20.5F);
    p.quadTo(7F, 17.6F, 2F, 20F);
    p.closePath();
    return p;
  }

  private static Path2D.Float pages() {
    var p = new Path2D.Float();
    p.moveTo(3.3F, 4.5F);
    p.quadTo(7.8F, 2.6F, 11.4F, 5.3F);
    p.lineTo(11.4F, 17.5F);
    p.quadTo(7.6F, 15.3F, 3.3F, 17.3F);
    p.closePath();
    p.moveTo(12.6F, 5.3F);
    p.quadTo(16.2F, 2.6F, 20.7F, 4.5F);
    p.lineTo(20.7F, 17.3F);
    p.quadTo(16.4F, 15.3F, 12.6F, 17.5F);
    p.closePath();
    return p;
  }

  private static Path2D.Float fold() {
    var p = new Path2D.Float();
    p.moveTo(12F, 6.4F);
    p.lineTo(12F, 20.5F);
    return p;
  }

  private static Path2D.Float writing() {
    var p = new Path2D.Float();
    p.moveTo(5.2F, 8F);
    p.quadTo(7.4F, 7.4F, 9.6F, 8.7F);
    p.moveTo(5.2F, 11.1F);
    p.quadTo(7.1F, 10.5F, 9.4F, 11.8F);
    p.moveTo(15F, 14.3F);
    p.quadTo(17F, 13.6F, 18.8F, 14.2F);
    return p;
  }

  private static Path2D.Float seal() {
    var p = new Path2D.Float();
    p.moveTo(17F, 7.4F);
    p.lineTo(19.2F, 10F);
    p.lineTo(17F, 12.6F);
    p.lineTo(14.8F, 10F);
    p.closePath();
    return p;
  }

  /**
   * Translate then scale, as concatenated, maps each point to point × size/24 + padding. With size
   * 48 and padding 4, the spine top (12, 6.4) lands at (28, 16.8). Unknown segment types are
   * skipped.
   */
  private static VectorMask.Path path(Path2D source, int size, int padding) {
    float scale = size / 24F;
    var transform = new AffineTransform();
    transform.translate(padding, padding);
    transform.scale(scale, scale);
    PathIterator points = source.getPathIterator(transform);
    var path = new VectorMask.Path();
    float[] v = new float[6];
    while (!points.isDone()) {
      switch (points.currentSegment(v)) {
        case PathIterator.SEG_MOVETO -> path.moveTo(v[0], v[1]);
        case PathIterator.SEG_LINETO -> path.lineTo(v[0], v[1]);
        case PathIterator.SEG_QUADTO -> path.quadTo(v[0], v[1], v[2], v[3]);
        case PathIterator.SEG_CUBICTO -> path.cubicTo(v[0], v[1], v[2], v[3], v[4], v[5]);
        case PathIterator.SEG_CLOSE -> path.close();
        default -> {}
      }
      points.next();
    }
    return path;
  }

  public static float[][] masks(int size, int padding) {
    // The square canvas includes padding on both sides, so a 16-pixel icon with padding 2
    // rasterises at 20×20.
    int canvas = size + padding * 2;
    float scale = size / 24F;
    var outlinePath = path(cover(), size, padding);
    var pagePath = path(pages(), size, padding);
    var pageMask = new VectorMask(canvas, canvas);
    // The cover is filled at 0.85 first and the pages at 0.95 over it, so the pages read slightly
    // brighter than the cover's margin.
    pageMask.fill(outlinePath, .85F);
    pageMask.fill(pagePath, .95F);

    var line = new VectorMask(canvas, canvas);
    // Stroke widths follow scale but are floored. At size 16, scale 0.667 gives 0.53, which is
    // raised to 0.65, so lines never vanish at small sizes.
    line.stroke(outlinePath, Math.max(.65F, scale * .8F), .8F);
    line.stroke(pagePath, Math.max(.65F, scale * .8F), 1F);
    line.stroke(path(fold(), size, padding), Math.max(.65F, scale * .65F), .8F);
    line.stroke(path(writing(), size, padding), Math.max(.6F, scale * .65F), .74F);
    line.stroke(path(seal(), size, padding), Math.max(.65F, scale * .75F), 1F);

    var aura = new VectorMask(canvas, canvas);
    aura.glow(pagePath, Math.max(.8F, scale * 1.25F), .26F);
    // Layer order is page fill, aura, then lines; callers index this array by position.
    return new float[][] {pageMask.alpha(), aura.alpha(), line.alpha()};
  }

  private static String svgPath(Path2D source) {
    var out = new StringBuilder();
    float[] v = new float[6];
    PathIterator points = source.getPathIterator(null);
    while (!points.isDone()) {
      int type = points.currentSegment(v);
      // Number of coordinates each segment type carries; a close segment carries none and is
      // written as a bare Z.
      int coordinates = switch (type) {
        case PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO -> 2;
        case PathIterator.SEG_QUADTO -> 4;
        case PathIterator.SEG_CUBICTO -> 6;
        default -> 0;
      };
      out.append(switch (type) {
        case PathIterator.SEG_MOVETO -> 'M';
        case PathIterator.SEG_LINETO -> 'L';
        case PathIterator.SEG_QUADTO -> 'Q';
        case PathIterator.SEG_CUBICTO -> 'C';
        default -> 'Z';
      });
      for (int i = 0; i < coordinates; i++)
        out.append(String.format(Locale.ROOT, " %.2f", v[i]));
      points.next();
    }
    return out.toString();
  }

  /** SVG form of the icon on the same 24-unit grid. */
  public static String svg() {
    // The stroke widths and opacities here (0.8, 0.65, 0.74, 0.75) mirror masks at scale 1, and
    // the shared group sets colour, round caps and joins for the inner paths.
    return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\" fill=\"none\" "
        + "aria-label=\"Chronicle\">\n"
        + "  <path d=\"" + svgPath(cover())
        + "\" fill=\"#102C48\" stroke=\"#63D8FF\" stroke-opacity=\".8\" stroke-width=\".8\"/>\n"
        + "  <g stroke=\"#63D8FF\" stroke-linecap=\"round\" stroke-linejoin=\"round\">\n"
        + "    <path d=\"" + svgPath(pages()) + "\" fill=\"#102C48\" stroke-width=\".8\"/>\n"
        + "    <path d=\"" + svgPath(fold()) + "\" stroke-width=\".65\" stroke-opacity=\".8\"/>\n"
        + "    <path d=\"" + svgPath(writing()) + "\" stroke-width=\".65\" stroke-opacity=\".74\"/>\n"
        + "    <path d=\"" + svgPath(seal()) + "\" stroke-width=\".75\"/>\n"
        + "  </g>\n"
        + "</svg>\n";
  }
}
