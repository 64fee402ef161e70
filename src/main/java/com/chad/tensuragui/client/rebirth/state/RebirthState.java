package com.chad.tensuragui.client.rebirth.state;

import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.awakening.RaceComparisonState;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.ui.ReversibleTimeline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Mutable menu state shared by the rebirth screens; public fields are read and written directly by
 * the model and renderers.
 */
public final class RebirthState {

    public enum View {
        MAIN,
        PATHS,
        CONFIRM,
        // The ritual is spent - the result stage sits where the ceremony was.
        DONE
    }

    public enum SubTab {
        ABOUT,
        SKILLS,
        PATHS,
        BODY
    }

    public enum SurvivalPage {
        LIST,
        RACE
    }

    public enum SortMode {
        DIFFICULTY,
        AZ,
        EP,
        FAMILY
    }

    /** Resolved model selection: a race, a locked race, or the random roll. */
    @Nullable public String selectedId;
    public boolean randomSelected;
    /** Set once the player acts on the menu. */
    public boolean touched;

    public String search = "";
    public boolean searchFocused;
    public final RaceComparisonState comparison = new RaceComparisonState();
    public SortMode sort = SortMode.DIFFICULTY;
    /**
     * Index of the first visible list row.
     */
    public int listFirst;
    /** The current page. */
    public View view = View.MAIN;
    public final Map<String, String> focusMap = new HashMap<>();
    @Nullable public String pathsRace;
    @Nullable public String trace;
    /**
     * "all" is the unfiltered lineage value.
     */
    public String lineage = "all";
    public final Set<String> unfold = new HashSet<>();
    public double pan;
    public int traceScroll;
    /** Node the pointer rests on in the atlas / Wing (screen overlays flow off it). */
    @Nullable public String hoverNode;
    /** The side Revelation list's scroll offset (items). */
    public int revelationScroll;
    /** The Rite left column's scroll (px). */
    public int aboutScroll;
    public SubTab subTab = SubTab.ABOUT;
    /** The live Defense surface between its registry and one chapter. */
    public SurvivalPage survivalPage = SurvivalPage.LIST;
    /** The skill a release is currently naming: hover and focus write it. */
    @Nullable public String tipSkill;
    /** The one surface wearing the focus glow. */
    @Nullable public String focusKey;
    public boolean shift;
    /**
     * The ritual's cinematic loop - {@code null} until the ritual view opens. Carried in the
     * state so a brief loss of the menu does not throw the playhead away.
     */
    public ReversibleTimeline riteMotion;
    /** The beat clock the model turns into {@link #riteMotion}'s target. */
    public long riteOpenedAt = Long.MIN_VALUE;
    /**
     * Reduced-motion COLLAPSES the ritual instead of freezing it: when set, the model
     * places {@link #riteMotion} at its end and stops advancing it.
     */
    public boolean riteReduced;
    /** Start of the view crossfade. */
    public long viewChangedAt;
    public long selectedAt;
    public boolean touring;
    /**
     * Revision counter; its readers are not in this class.
     */
    public int rev;
    /** One-shot navigation / refresh intent consumed after the next publication. */
    public boolean scrollToSelection = true;
    /** A deliberate [ ] choice survives debounced search changes, but not selection changes. */
    @Nullable public Boolean foldOverride;
    /** Prevent a momentary mouse hover from spending the one-shot reveal pan. */
    @Nullable public String autoPanKey;
    /** Return target for the non-modal presentation surfaces below the Rite. */
    public View previousView = View.MAIN;
    public boolean panelFocus;
    /** The right-hand preview row/glyph whose reason is currently resolved and shown. */
    @Nullable public String tipProv;
    public boolean openingSkipped;
    public boolean listOpen = true;
    public boolean infoOpen = true;
    public boolean pathsListOpen = true;
    public boolean pathsInfoOpen = true;
    /**
     * Semantic rail state, not drawn width. Rendering reads the presentation layer's offered
     * cells; this masks a collapsed cell for roughly its response interval while retaining the
     * player's chosen rail shape.
     */
    public int sideShown;
    public int sideToggled;
    public long sideChangedAt = Long.MIN_VALUE;
    /**
     * One timestamp per side cell; Long.MIN_VALUE means the cell has never changed.
     */
    public final long[] sideAt = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
    @Nullable public String cycledFor;

    // Presentation preferences kept with the menu they narrow, while only
    // RegistryModel translates them into items.
    /** Grand's registry narrowing (null = all). Grand only. */
    @Nullable public DifficultyInfo difficultyFilter;
    public boolean nameDescending;
    /**
     * Grand-only family narrowing, null for all families; ignored like difficultyFilter on other
     * tiers.
     */
    @Nullable public RebirthFamily familyFilter;
    public boolean listMenuOpen;
}
