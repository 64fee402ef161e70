/*
 * Supplies text widths to graph layout from the client's current font, through one shared
 * instance.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.rebirth.graph.TextMeasure;
import com.chad.tensuragui.client.ui.TextStyles;

public final class FontMeasure implements TextMeasure {
  public static final TextMeasure INSTANCE = new FontMeasure();

  private FontMeasure() {}

  @Override
  public int width(String s) {
    return TextStyles.font().width(s);
  }

  @Override
  public int miniWidth(String s) {
    return TextStyles.miniWidth(s);
  }
}
