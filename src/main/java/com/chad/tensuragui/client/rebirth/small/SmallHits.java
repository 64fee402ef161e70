package com.chad.tensuragui.client.rebirth.small;

import java.util.Arrays;

/**
 * Double-buffered hit and tooltip records: one frame is built while the previous one answers
 * hit tests, so lookups never read a half-built list. Records are index-addressed.
 */
final class SmallHits {
  static final int TIP_NONE = 0, TIP_SKILL = 1, TIP_TEXT = 2, TIP_ROW = 3;
  static final int ACT_NONE = 0,
      ACT_SELECT = 1,
      ACT_RANDOM = 2,
      ACT_SORT = 3,
      ACT_TAB = 4,
      ACT_PATHS = 5,
      ACT_CONFIRM = 6,
      ACT_VIEW_RACE = 7,
      ACT_BACK_LIST = 8,
      ACT_FOCUS = 9,
      ACT_SEARCH = 10,
      ACT_SCROLLBAR = 11;

  /**
   * Arrays are kept in parallel and indexed by record, so any new field needs a slot in grow and,
   * for object fields, in clear.
   */
  private static final class Frame {
    int n;
    float[] x = new float[64], y = new float[64], w = new float[64], h = new float[64];
    int[] tip = new int[64], act = new int[64];
    Object[] a = new Object[64], b = new Object[64];
    String[] focus = new String[64];

    void grow() {
      // Capacity doubles from 64, so add stays amortised constant time; every array is grown
      // together so the indices keep lining up.
      int c = x.length * 2;
      x = Arrays.copyOf(x, c);
      y = Arrays.copyOf(y, c);
      w = Arrays.copyOf(w, c);
      h = Arrays.copyOf(h, c);
      tip = Arrays.copyOf(tip, c);
      act = Arrays.copyOf(act, c);
      a = Arrays.copyOf(a, c);
      b = Arrays.copyOf(b, c);
      focus = Arrays.copyOf(focus, c);
    }

    void clear() {
      // Only the object slots are nulled so the previous frame's components and keys can be
      // collected; numeric slots are simply overwritten.
      Arrays.fill(a, 0, n, null);
      Arrays.fill(b, 0, n, null);
      Arrays.fill(focus, 0, n, null);
      n = 0;
    }
  }

  private Frame building = new Frame(), shown = new Frame();

  /** Starts rebuilding the next frame. */
  void begin() {
    // begin clears the frame used two frames ago and leaves the shown frame untouched, so hit
    // tests still answer from it while this one is built.
    building.clear();
  }

  int add(float x, float y, float w, float h, int tip, int act, Object a, Object b, String focus) {
    if (building.n == building.x.length) building.grow();
    int i = building.n++;
    building.x[i] = x;
    building.y[i] = y;
    building.w[i] = w;
    building.h[i] = h;
    building.tip[i] = tip;
    building.act[i] = act;
    building.a[i] = a;
    building.b[i] = b;
    building.focus[i] = focus;
    return i;
  }

  /** The frame just built becomes the hittable one. */
  void swap() {
    Frame t = shown;
    shown = building;
    building = t;
  }

  int actionAt(double mx, double my) {
    // The search goes newest first, so records added later, drawn on top, win where areas overlap.
    for (int i = shown.n - 1; i >= 0; i--)
      if (shown.act[i] != ACT_NONE && inside(shown, i, mx, my)) return i;
    return -1;
  }

  int tipAt(double mx, double my) {
    for (int i = shown.n - 1; i >= 0; i--)
      if (shown.tip[i] != TIP_NONE && inside(shown, i, mx, my)) return i;
    return -1;
  }

  int byFocus(String key) {
    if (key == null) return -1;
    for (int i = 0; i < shown.n; i++) if (key.equals(shown.focus[i])) return i;
    return -1;
  }

  /** The number of focusable records in the shown frame. */
  int focusCount() {
    int n = 0;
    for (int i = 0; i < shown.n; i++) if (shown.focus[i] != null) n++;
    return n;
  }

  /** The {@code ordinal}th focusable's key in the order added, or null when out of range. */
  String focusKeyAt(int ordinal) {
    int seen = 0;
    // The counter is incremented only on focusable records and compared before incrementing, so
    // ordinal 0 is the first key added.
    for (int i = 0; i < shown.n; i++) if (shown.focus[i] != null && seen++ == ordinal)
      return shown.focus[i];
    return null;
  }

  /** The shown frame's focusable ordinal for {@code key}, or -1. */
  int focusOrdinal(String key) {
    int o = 0;
    for (int i = 0; i < shown.n; i++) if (shown.focus[i] != null) {
      if (shown.focus[i].equals(key)) return o;
      o++;
    }
    return -1;
  }

  private static boolean inside(Frame f, int i, double mx, double my) {
    // The left and top edges are inside and the right and bottom edges are outside, so touching
    // records never both match one point.
    return mx >= f.x[i] && my >= f.y[i] && mx < f.x[i] + f.w[i] && my < f.y[i] + f.h[i];
  }

  float x(int i) {
    return shown.x[i];
  }

  float y(int i) {
    return shown.y[i];
  }

  float w(int i) {
    return shown.w[i];
  }

  float h(int i) {
    return shown.h[i];
  }

  int tip(int i) {
    return shown.tip[i];
  }

  int act(int i) {
    return shown.act[i];
  }

  Object a(int i) {
    return shown.a[i];
  }

  Object b(int i) {
    return shown.b[i];
  }

  String focus(int i) {
    return shown.focus[i];
  }
}
