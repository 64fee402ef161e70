/*
 * Builds the list of registry lines the rebirth menu shows from the session's catalog and state,
 * and caches it until invalidate() is called. Every public reader calls ensure(), which rebuilds
 * only when the cache is invalid. A rebuild filters the unlocked pool by the Grand-tier difficulty
 * and family narrowing and by the search query. It then orders the result as difficulty-banded
 * groups or as a flat sorted list, and appends a locked section in Magic mode. Alongside the items
 * it keeps the list of selectable races, an id-to-position index and the set of ids whose name
 * matched the query.
 */
package com.chad.tensuragui.client.rebirth.state;

import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.data.SearchIndex;
import com.chad.tensuragui.client.rebirth.layout.Tier;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

// The registry read model: what is currently listed, in what order, organized how.
public final class RegistryModel {

    /**
     * Band order for the grouped list; headers appear in this sequence and empty bands get no
     * header.
     */
    private static final DifficultyInfo[] ORDER = {DifficultyInfo.EASY, DifficultyInfo.INTERMEDIATE,
            DifficultyInfo.HARD, DifficultyInfo.EXTREME, DifficultyInfo.UNRATED};

    private final RebirthSession session;
    private final Collator collator = Collator.getInstance(Locale.ROOT);
    private List<RegistryItem> items = List.of();
    private List<RaceFacts> selectable = List.of();
    /**
     * First item position of each race id, including locked rows.
     */
    private final Map<String, Integer> index = new HashMap<>();
    /**
     * Ids whose query hit ranked 2 or better, that is inside the name itself; filled only while a
     * query is active.
     */
    private final Set<String> nameMatches = new HashSet<>();
    private boolean valid;
    /**
     * True when the current build ran with a non-empty query before the search index was complete.
     */
    private boolean builtWhileIndexing;
    private int generation;

    public RegistryModel(RebirthSession session) {
        this.session = session;
    }

    public List<RegistryItem> items() {
        ensure();
        return items;
    }

    public List<RaceFacts> selectable() {
        ensure();
        return selectable;
    }

    /**
     * Returns -1 for a null id or an id not among the current items.
     */
    public int indexOf(String id) {
        ensure();
        Integer position = id == null ? null : index.get(id);
        return position == null ? -1 : position;
    }

    public boolean isNameMatch(String id) {
        ensure();
        return id != null && nameMatches.contains(id);
    }

    /**
     * A locked row has an index entry but is not selectable, because only the ROW kind is.
     */
    public boolean isSelectable(String id) {
        ensure();
        Integer position = id == null ? null : index.get(id);
        return position != null && items.get(position).selectable();
    }

    /** Call after the roster or a search input changes. */
    public void invalidate() {
        valid = false;
    }

    /** Increments on every rebuild. */
    public int generation() {
        ensure();
        return generation;
    }

    /**
     * Rebuilds once if the last build ran while the search index was still incomplete.
     */
    public boolean refreshIfIndexing() {
        // Nothing to do when a rebuild is already pending or the last build saw the full index;
        // the forced rebuild recomputes builtWhileIndexing, so repeated calls stop once the index
        // completes.
        if (!valid || !builtWhileIndexing) {
            return false;
        }
        invalidate();
        ensure();
        return true;
    }

    private void ensure() {
        if (valid) {
            return;
        }
        valid = true;
        generation++;
        RebirthCatalog catalog = session.catalog();
        RebirthState state = session.state();
        String query = state.search == null ? "" : state.search.trim();
        SearchIndex searchIndex = catalog.search();
        // Only a non-empty query consults the search index, so an empty query never needs the
        // refresh.
        builtWhileIndexing = !query.isEmpty() && !searchIndex.complete();
        boolean grand = session.tier() == Tier.GRAND;
        // Difficulty and family narrowing apply only in the Grand tier; elsewhere both stay null
        // and hidden() passes every race.
        DifficultyInfo narrow = grand ? state.difficultyFilter : null;
        RebirthFamily familyNarrow = grand ? state.familyFilter : null;

        // One matched set feeds both modes.
        List<RaceFacts> matched = new ArrayList<>();
        Map<String, SearchIndex.Match> reasons = new HashMap<>();
        nameMatches.clear();
        for (RaceFacts race : catalog.pool()) {
            // Locked races are never matched here; they reach the list only through the locked
            // section below.
            if (race == null || race.locked() || hidden(race, narrow, familyNarrow)) {
                continue;
            }
            SearchIndex.Match hit;
            // A query that throws inside the index counts as a miss for that race instead of
            // aborting the whole build.
            try {
                hit = query.isEmpty() ? SearchIndex.Match.YES : searchIndex.match(race, query);
            } catch (RuntimeException | LinkageError broken) {
                hit = SearchIndex.Match.NO;
            }
            if (hit != null && hit.ok()) {
                matched.add(race);
                reasons.put(race.id(), hit);
            }
        }

        // Locale-neutral collation by name, with the tag text breaking ties between equal names.
        Comparator<RaceFacts> byName = (a, b) -> {
            int names = collator.compare(a.name(), b.name());
            return names != 0 ? names : collator.compare(tag(a), tag(b));
        };
        List<RegistryItem> built = new ArrayList<>(matched.size() + 12);
        List<RaceFacts> stepList = new ArrayList<>(matched.size());

        // Banded grouping happens only for the difficulty sort with no query outside Grand; any
        // query or the Grand tier takes the flat list.
        if (state.sort == RebirthState.SortMode.DIFFICULTY && query.isEmpty() && !grand) {
            for (DifficultyInfo band : ORDER) {
                List<RaceFacts> group = new ArrayList<>();
                for (RaceFacts race : matched) {
                    if (race.difficulty() == band) {
                        group.add(race);
                    }
                }
                if (group.isEmpty()) {
                    continue;
                }
                group.sort(byName);
                built.add(new RegistryItem(RegistryItem.Kind.HEADER, null, band, group.size(), null));
                for (RaceFacts race : group) {
                    built.add(new RegistryItem(RegistryItem.Kind.ROW, race, race.difficulty(), 0,
                            reasons.get(race.id())));
                    stepList.add(race);
                }
            }
        } else {
            List<RaceFacts> rows = new ArrayList<>(matched);
            // A query ranks by relevance; Grand sorts by name in the chosen direction;
            // otherwise the chosen sort applies.
            if (!query.isEmpty()) {
                String needle = query.toLowerCase(Locale.ROOT);
                Map<String, Integer> relevance = new HashMap<>();
                for (RaceFacts race : matched) {
                    int rank = rank(race, reasons.get(race.id()), needle);
                    relevance.put(race.id(), rank);
                    // Ranks 0 to 2 are hits in the name, so those ids are flagged as name matches.
                    if (rank <= 2) {
                        nameMatches.add(race.id());
                    }
                }
                rows.sort((a, b) -> {
                    int c = Integer.compare(relevance.get(a.id()), relevance.get(b.id()));
                    return c != 0 ? c : byName.compare(a, b);
                });
            } else if (grand) {
                rows.sort(state.nameDescending ? byName.reversed() : byName);
            } else if (state.sort == RebirthState.SortMode.EP) {
                rows.sort((a, b) -> {
                    // Arguments are swapped so the highest upper bound of birth EP comes first.
                    int c = Double.compare(b.epBirth().hi(), a.epBirth().hi());
                    return c != 0 ? c : byName.compare(a, b);
                });
            } else if (state.sort == RebirthState.SortMode.FAMILY) {
                rows.sort((a, b) -> {
                    int c = Integer.compare(a.family().ordinal(), b.family().ordinal());
                    return c != 0 ? c : byName.compare(a, b);
                });
            } else {
                // Only the AZ sort reaches here, since the difficulty sort without a query outside
                // Grand took the grouped branch.
                rows.sort(byName);
            }
            for (RaceFacts race : rows) {
                built.add(new RegistryItem(RegistryItem.Kind.ROW, race, race.difficulty(), 0,
                        reasons.get(race.id())));
                stepList.add(race);
            }
        }

        // The locked section is listed only in Magic mode and only without a query.
        if (catalog.mode() == MenuMode.MAGIC && query.isEmpty()) {
            // Locked races skip the search and only honour the Grand narrowing; their rows carry
            // no match reason.
            List<RaceFacts> locked = new ArrayList<>(catalog.locked());
            locked.removeIf(race -> hidden(race, narrow, familyNarrow));
            if (!locked.isEmpty()) {
                locked.sort(byName);
                built.add(new RegistryItem(RegistryItem.Kind.LOCKED_HEADER, null, null, locked.size(), null));
                for (RaceFacts race : locked) {
                    // Locked rows go into items but not into the selectable step list.
                    built.add(new RegistryItem(RegistryItem.Kind.LOCKED_ROW, race, race.difficulty(), 0, null));
                }
            }
        }

        index.clear();
        for (int position = 0; position < built.size(); position++) {
            RegistryItem row = built.get(position);
            if (row.race() != null) {
                // putIfAbsent keeps the first position if an id appears twice.
                index.putIfAbsent(row.race().id(), position);
            }
        }
        this.items = Collections.unmodifiableList(built);
        this.selectable = Collections.unmodifiableList(stepList);
    }

    private static boolean hidden(RaceFacts race, @Nullable DifficultyInfo narrowBand,
                                   @Nullable RebirthFamily narrowFamily) {
        return (narrowBand != null && race.difficulty() != narrowBand)
                || (narrowFamily != null && race.family() != narrowFamily);
    }

    private static String tag(RaceFacts race) {
        return race.tag() == null ? "" : race.tag().getString();
    }

    // Where a query landed, ranked: name prefix, then a word inside the name, then a mid-word
    // name hit, then by the search match's reason.
    static int rank(RaceFacts race, SearchIndex.Match reason, String needle) {
        // With needle "elf": "elf lord" returns 0 at the first hit; "shelf elf" first hits at 2
        // after 'h' (best 2), then at 6 after a space and returns 1; "shelf" leaves the loop with
        // 2.
        String name = race.name().toLowerCase(Locale.ROOT);
        int best = -1;
        int at = name.indexOf(needle);
        // Scanning continues past a mid-word hit because a later word-start hit ranks better.
        while (at >= 0) {
            if (at == 0) {
                return 0;
            }
            if (!Character.isLetterOrDigit(name.charAt(at - 1))) {
                return 1;
            }
            best = 2;
            at = name.indexOf(needle, at + 1);
        }
        if (best >= 0) {
            return best;
        }
        // With no hit in the name the match reason decides: none 3, skill or roll 4, form 5, and a
        // null reason ranks like NONE.
        return switch (reason == null || reason.reason() == null ? SearchIndex.Match.Reason.NONE
                : reason.reason()) {
            case NONE -> 3;
            case SKILL, ROLL -> 4;
            case FORM -> 5;
        };
    }
}
