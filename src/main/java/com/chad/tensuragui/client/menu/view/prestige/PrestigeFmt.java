package com.chad.tensuragui.client.menu.view.prestige;

import java.util.List;
import java.util.Locale;

/**
 * Pure presentation math for the Prestige screen, kept free of any client or menu type.
 *
 * <p>The Soul Level is <b>derived from the banked prestige count</b> against a ladder of level
 * thresholds (level {@code i+1} at {@code prestigeCount >= thresholds[i]}); these helpers turn that
 * ladder into a level, the next milestone and a level-progress fraction, plus the locks/quests
 * display formatting the view and popups share.
 */
public final class PrestigeFmt {

  private PrestigeFmt() {}

  /** Filter keywords recognised under the {@code f:} flag, shared by input and the view. */
  public static final List<String> LOCK_FILTERS =
      List.of("locked", "admin", "lockable", "unlocked", "mastered", "learning", "temporary");

  /** {@code 68d 11h} / {@code 4h 30m} / {@code 40m 10s} - time left on a repeatable cooldown. */
  public static String countdown(long seconds) {
    // Zero or negative time shows as "0s". Only the two largest non-zero units show: 90061 seconds
    // is "1d 1h".
    if (seconds <= 0) return "0s";
    long d = seconds / 86400;
    long h = (seconds % 86400) / 3600;
    long m = (seconds % 3600) / 60;
    long s = seconds % 60;
    if (d > 0) return h > 0 ? d + "d " + h + "h" : d + "d";
    if (h > 0) return m > 0 ? h + "h " + m + "m" : h + "h";
    if (m > 0) return s > 0 ? m + "m " + s + "s" : m + "m";
    return s + "s";
  }

  /**
   * Drops trailing zeros after the decimal point before a {@code K/M/B/T} suffix ({@code 50.0M}
   * becomes {@code 50M}, {@code 2.50B} becomes {@code 2.5B}); {@code null} gives an empty string.
   */
  public static String trim(String format) {
    if (format == null) return "";
    // The first pass drops an all-zero fraction with its point; the second drops only trailing
    // zeros after a non-zero digit.
    return format
        .replaceAll("\\.0+([KMBT])$", "$1")
        .replaceAll("(\\.\\d*[1-9])0+([KMBT])$", "$1$2");
  }

  /** {@code 3D} / {@code 8H} / {@code 20M} / {@code 45S} - the compact cooldown chip. */
  public static String countdownShort(long seconds) {
    if (seconds <= 0) return "0S";
    // Each unit is rounded down: 7199 seconds shows "1H".
    if (seconds >= 86400) return (seconds / 86400) + "D";
    if (seconds >= 3600) return (seconds / 3600) + "H";
    if (seconds >= 60) return (seconds / 60) + "M";
    return seconds + "S";
  }

  /**
   * The Soul Level for a banked prestige count: the number of configured thresholds the count has
   * reached, capped at the top level ({@code thresholds.size()}). {@code prestigeCount 32} with
   * thresholds {@code [1, 20, 50, 100, 250, 500, 1000]} reaches 2 (next is at {@code 50});
   * {@code >= 1000} maxes out at 7.
   */
  public static int level(int prestigeCount, List<Integer> thresholds) {
    // A null or non-positive count is level 0, even when thresholds are given.
    if (prestigeCount <= 0 || thresholds == null) return 0;
    int level = 0;
    for (Integer threshold : thresholds) {
      // The ladder is read in order and stops at the first threshold not yet reached or null, so a
      // later, smaller threshold never adds a level.
      if (threshold == null || prestigeCount < threshold) break;
      level++;
    }
    // The loop can't pass the ladder size, so this cap changes nothing in practice.
    return Math.min(level, thresholds.size());
  }

  /**
   * The prestige count of the next threshold still to reach, or {@code -1} when maxed (no further
   * threshold). Level {@code i+1} is at {@code thresholds[i]}, so this is the threshold at the
   * current level index.
   */
  public static int nextThreshold(int prestigeCount, List<Integer> thresholds) {
    if (thresholds == null || thresholds.isEmpty()) return -1;
    int level = level(prestigeCount, thresholds);
    // With thresholds [1, 20, 50] and count 32 the level is 2, so the next milestone is
    // thresholds[2] = 50.
    return level >= thresholds.size() ? -1 : thresholds.get(level);
  }

  /**
   * Prestige count needed to reach {@code level}, or {@code -1} where no threshold is known. Level 0
   * needs 0; level {@code i} needs {@code thresholds[i-1]}; levels past the ladder use its last
   * threshold.
   */
  public static int thresholdOf(int level, List<Integer> thresholds) {
    if (level <= 0) return 0;
    if (thresholds == null || thresholds.isEmpty()) return -1;
    // Level 0 never reaches here, so the index is at least 0; with [1, 20, 50] level 2 needs 20,
    // and level 9 needs 50.
    return thresholds.get(Math.min(level, thresholds.size()) - 1);
  }

  /**
   * Fraction toward the next threshold, {@code 0..1}, measured from the current level&rsquo;s own
   * threshold so the bar starts empty on reaching a level and fills to the next one.
   */
  public static double levelProgress(int prestigeCount, List<Integer> thresholds) {
    int next = nextThreshold(prestigeCount, thresholds);
    if (next < 0) return 1.0;
    int current = thresholdOf(level(prestigeCount, thresholds), thresholds);
    // This guards a ladder that doesn't rise, where the span would be zero or negative.
    if (next <= current) return 1.0;
    // Count 32 between 20 and 50 gives (32 - 20) / 30 = 0.4.
    return Math.max(0.0, Math.min(1.0, (double) (prestigeCount - current) / (next - current)));
  }

  /**
   * Windowed scroll geometry for variable-height rows: the smallest start index from which the
   * remaining rows still fit inside {@code viewport}; {@code 0} when everything already fits.
   * {@code heights[i]} is row {@code i}&rsquo;s pixel height and {@code gaps[i]} the pixels between
   * row {@code i} and {@code i+1}.
   */
  public static int maxStart(int[] heights, int[] gaps, int count, int viewport) {
    int span = 0;
    for (int i = count - 1; i >= 0; i--) {
      // The gap after the last row is not counted, since nothing follows it.
      span += heights[i] + (i < count - 1 ? gaps[i] : 0);
      if (span > viewport) {
        // Row i is the first one that no longer fits, so the start is i + 1; the min keeps a
        // single row taller than the viewport at count - 1.
        return Math.min(count - 1, i + 1);
      }
    }
    return 0;
  }

  /**
   * Keeps row {@code row} inside the window that starts at {@code scroll}: jumps up to it when it
   * lies above the window, otherwise moves the start down just far enough that the row fits.
   */
  public static int reveal(
      int[] heights, int[] gaps, int row, int scroll, int viewport) {
    if (row < scroll) {
      return row;
    }
    // Scrolling only moves down here: the start is the smallest one that keeps rows 0..row in
    // view, but never above the current scroll.
    return Math.max(scroll, maxStart(heights, gaps, row + 1, viewport));
  }

  /**
   * One keyboard step through the race ladder, returning {@code {row, show}}. Forward moves to the
   * next row, and on the last row raises {@code show} up to {@code target}; backward steps back a
   * row once {@code show} is at most {@code row + 1}, otherwise lowers {@code show} (not below 0).
   */
  public static int[] raceKey(int rows, int row, boolean forward, int show, int target) {
    if (forward) {
      return row < rows - 1 ? new int[] {row + 1, show} : new int[] {row, Math.min(target, show + 1)};
    }
    // For a negative row the limit is 0, but the row > 0 check then sends it to the lowering
    // branch.
    if (show <= (row < 0 ? 0 : row + 1) && row > 0) {
      return new int[] {row - 1, show};
    }
    return new int[] {row, Math.max(0, show - 1)};
  }

  /**
   * Rewrites each of {@code words} in lower case (capitalised when it opens the text) wherever it
   * stands alone: not preceded by a letter and not followed by one. Matching is case-sensitive.
   */
  public static String tidyCaps(String text, List<String> words) {
    if (text == null || text.isEmpty()) return text;
    String out = text;
    for (String word : words) {
      int at = out.indexOf(word);
      while (at >= 0) {
        int after = at + word.length();
        int skip = after;
        // A plural 's' directly after the word does not count as a following letter.
        if (after < out.length() && out.charAt(after) == 's') skip++;
        boolean standsAlone =
            (at == 0 || !Character.isLetter(out.charAt(at - 1)))
                && (skip >= out.length() || !Character.isLetter(out.charAt(skip)));
        if (standsAlone) {
          String lower = word.toLowerCase(Locale.ROOT);
          if (at == 0) {
            lower = Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
          }
          out = out.substring(0, at) + lower + out.substring(after);
          // The search resumes past the replacement, so a lowered word that still contains the
          // search word is not matched again.
          at = out.indexOf(word, at + lower.length());
        } else {
          // A match that does not stand alone is skipped whole, so overlapping matches inside it
          // are not tried.
          at = out.indexOf(word, after);
        }
      }
    }
    return out;
  }

  /**
   * The lock list&rsquo;s filter grammar, a function of pure data so the search semantics need no
   * screen. A blank filter admits everything; {@code f:<name>} selects rows carrying that flag; any
   * other text is a case-insensitive substring of the label.
   */
  public static boolean lockFilter(
      String filter,
      String label,
      boolean locked,
      boolean admin,
      boolean lockable,
      boolean mastered,
      boolean learning,
      boolean temporary) {
    String f = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
    if (f.isEmpty()) return true;
    if (f.startsWith("f:")) {
      // An unknown keyword after "f:" admits nothing, not everything.
      return switch (f.substring(2)) {
        // Admin-locked rows count as locked, and unlocked leaves them out.
        case "locked" -> locked || admin;
        case "admin" -> admin;
        case "lockable" -> lockable;
        case "unlocked" -> !locked && !admin;
        case "mastered" -> mastered;
        case "learning" -> learning;
        case "temporary" -> temporary;
        default -> false;
      };
    }
    return label != null && label.toLowerCase(Locale.ROOT).contains(f);
  }
}
