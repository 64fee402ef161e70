package com.chad.tensuragui.client.menu.view.prestige;

import com.chad.tensuragui.client.ui.Gem;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The view-side data model for the Prestige screen: the {@link Snapshot} the tab views read, plus
 * the enums and plain records those views share.
 */
public final class PrestigeModel {

  /** One of the screen&rsquo;s seven panes; its id keys the translated title. */
  public enum Section {
    OVERVIEW("overview", Sprites.Icon.CROWN),
    DAILY("daily", Sprites.Icon.CLOCK),
    WEEKLY("weekly", Sprites.Icon.HOURGLASS),
    REPEATABLE("repeatable", Sprites.Icon.SCROLL),
    REQUIRED("required", Sprites.Icon.FLAG),
    RACE("race", Sprites.Icon.PRESTIGE),
    SKILL_LOCKS("skill_locks", Sprites.Icon.LOCK);

    public final String id;
    public final Sprite icon;

    Section(String id, Sprite icon) {
      this.id = id;
      this.icon = icon;
    }

    public net.minecraft.network.chat.Component title() {
      return net.minecraft.network.chat.Component.translatable(
          "tensura_gui.prestige.section." + id);
    }

    /** The four sections that show a quest list. */
    public boolean questList() {
      return this == DAILY || this == WEEKLY || this == REPEATABLE || this == REQUIRED;
    }
  }

  /** Quest rarity; picks the card&rsquo;s gem and accent colour. */
  public enum Rarity {
    NOVICE(Gem.PEARL),
    ADEPT(Gem.EMERALD),
    INTERMEDIATE(Gem.SAPPHIRE),
    EXPERT(Gem.AMETHYST),
    MASTER(Gem.TOPAZ);

    public final Gem gem;

    Rarity(Gem gem) {
      this.gem = gem;
    }

    /** The rarity&rsquo;s colour, the core of its own {@link Gem}. */
    public int color() {
      return gem.core;
    }

    public static Rarity of(@Nullable String name) {
      if (name != null) {
        for (Rarity r : values()) {
          // Matching is exact and case-sensitive on the constant name; anything unknown, null
          // included, falls back to NOVICE.
          if (r.name().equals(name)) {
            return r;
          }
        }
      }
      return NOVICE;
    }
  }

  /** Sentinel for an unknown reward value. */
  public static final int REWARD_UNKNOWN = -1;

  /** One quest card in the active section. */
  public record Quest(
      ResourceLocation id,
      String name,
      String desc,
      Rarity rarity,
      int progress,
      int amount,
      boolean counted,
      boolean completed,
      long cooldown,
      List<String> rewards,
      List<String> details) {

    /** Completion fraction; a completed quest fills, an uncounted one stays empty. */
    public double fraction() {
      if (completed) return 1.0;
      // A counted quest with a zero or negative amount shows as empty, which avoids dividing by
      // zero.
      if (!counted || amount <= 0) return 0.0;
      // The ratio is clamped, so progress above the amount still fills the bar exactly.
      return Math.max(0.0, Math.min(1.0, progress / (double) amount));
    }

    public boolean cooling() {
      // A completed quest with no cooldown left is done, not cooling.
      return completed && cooldown > 0;
    }
  }

  /** The gate a prestige requirement checks. */
  public enum Condition {
    MAX_EVOLUTION,
    AWAKENED,
    ESSENCE,
    BOSSES,
    REQUIRED
  }

  /** One prestige requirement: its gate, met state, progress, live value, and tooltip. */
  public record Requirement(
      Condition condition,
      boolean met,
      double progress,
      Component value,
      List<Component> tooltip) {}

  /** One race in the ladder, with its id, display name and task tally. */
  public record Race(
      ResourceLocation id, Component name, boolean completed, boolean current, int done, int total,
      int reward) {

    /** Unfinished and either started, or the current race while the active flag is set. */
    public boolean inProgress(boolean activeSelected) {
      // The current race only counts as in progress while the active flag is set, unless it
      // already has tasks done.
      return !completed && (done > 0 || (current && activeSelected));
    }
  }

  /** The Race tab&rsquo;s current-race card and its task list. */
  public record RaceBlock(
      @Nullable ResourceLocation id,
      Component name,
      boolean hasPack,
      boolean started,
      boolean completed,
      int reward,
      List<Quest> quests) {

    public static final RaceBlock NONE =
        new RaceBlock(null, Component.empty(), false, false, false, 0, List.of());

    public int done() {
      int n = 0;
      for (Quest q : quests) {
        if (q.completed()) n++;
      }
      return n;
    }
  }

  /** The config portion of the Skill Locks tab. */
  public record Locks(
      List<ResourceLocation> locked,
      List<ResourceLocation> admin,
      Set<String> valid,
      List<Integer> perLevel,
      int sgCost,
      double mpCost,
      double epNeeded,
      boolean resetAll,
      Set<String> resetIds,
      boolean fewerUniques) {

    public static final Locks NONE =
        new Locks(List.of(), List.of(), Set.of(), List.of(0), 3, 5_000_000.0, 10_000_000.0,
            false, Set.of(), true);

    /** The unlocks allowed at {@code level}; levels past the ladder use its last entry. */
    public int maxAt(int level) {
      if (perLevel.isEmpty()) return 0;
      // Level 5 on a three-entry ladder reads the last entry, and a negative level reads the
      // first. Negative entries read as 0.
      return Math.max(0, perLevel.get(Math.max(0, Math.min(level, perLevel.size() - 1))));
    }

    /** The ladder&rsquo;s largest allowance at any level. */
    public int maxEver() {
      int max = 0;
      for (Integer n : perLevel) max = Math.max(max, n == null ? 0 : n);
      return max;
    }

    /** The first level at which the allowance reaches {@code cap}, or -1 when none does. */
    public int levelFor(int cap) {
      // At least levels 0..6 are tried, so a short ladder is searched through its last entry
      // repeated.
      for (int level = 0; level < Math.max(perLevel.size(), 7); level++) {
        if (maxAt(level) >= cap) return level;
      }
      return -1;
    }

    /** {@code true} when {@code skillId} is in the set of valid skill ids. */
    public boolean isValid(ResourceLocation skillId) {
      return skillId != null && valid.contains(skillId.toString());
    }

    public boolean isLocked(ResourceLocation skillId) {
      // This compares ids, unlike isValid, which compares the string form of the id.
      return locked.contains(skillId);
    }

    public boolean isAdmin(ResourceLocation skillId) {
      return admin.contains(skillId);
    }

    /** {@code true} when activating the skill discards all of its accumulated data. */
    public boolean resetsData(ResourceLocation skillId) {
      return resetAll || (skillId != null && resetIds.contains(skillId.toString()));
    }
  }

  /** The full view snapshot; never mutated by the views. */
  public record Snapshot(
      boolean available,
      boolean synced,
      int prestige,
      int progress,
      boolean ready,
      List<Requirement> requirements,
      int soulGrade,
      /** The synced Soul Level, or {@code -1} when unknown. */
      int soulLevel,
      /** The Soul Level&rsquo;s display name, or {@code null} when it has none. */
      @Nullable Component soulLevelName,
      /** Prestige count of the next milestone, or {@code -1} when maxed / unconfigured. */
      int nextLevelAt,
      /** Fraction toward {@code nextLevelAt}, measured from the current level&rsquo;s threshold. */
      double levelProgress,
      int essence,
      int essenceCost,
      int bossKills,
      int bossesNeeded,
      double reBoost,
      double reBoostPer,
      List<Component> reBoostCategories,
      Map<Section, List<Quest>> quests,
      long dailySeconds,
      long weeklySeconds,
      RaceBlock race,
      List<Race> races,
      /** The Skill Locks tab&rsquo;s config. */
      Locks locks) {

    /**
     * A soul level of -1 marks the level unknown, so maxLocks gives 0 until one is synced.
     */
    public static final Snapshot UNAVAILABLE = new Snapshot(false, false, 0, 0, false, List.of(), 0,
        -1, null, -1, 0.0, 0, 0, 0, 0, 0.0, 0.0, List.of(), new EnumMap<>(Section.class),
        0L, 0L, RaceBlock.NONE, List.of(), Locks.NONE);

    public List<Quest> quests(Section s) {
      List<Quest> list = quests.get(s);
      // A section with no entry reads as an empty list, never null.
      return list == null ? List.of() : list;
    }

    /** {@code {completed, total}} for a section&rsquo;s quests. */
    public int[] count(Section s) {
      int done = 0;
      List<Quest> qs = quests(s);
      for (Quest q : qs) {
        if (q.completed()) done++;
      }
      return new int[] {done, qs.size()};
    }

    /** {@code true} once the Soul Level is known. */
    public boolean levelKnown() {
      return soulLevel >= 0;
    }

    /** Lock slots available at the current level; 0 while the level is unknown. */
    public int maxLocks() {
      return levelKnown() ? locks.maxAt(soulLevel) : 0;
    }
  }

  private PrestigeModel() {}
}
