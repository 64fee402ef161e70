/*
 * Turns a raw search string into an immutable list of lowercase terms, then tests item stacks
 * against every term. compile does the splitting once; matches(ItemStack) reads the stack's
 * display name, registry id and tag ids and passes them to the string matcher, which returns false
 * at the first term that fails.
 */
package com.chad.tensuragui.client.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Stateless storage-search matcher. Whitespace separates terms, double quotes group them;
 * "@" matches the item namespace, "#" matches tag ids, anything else the name or item id.
 */
public final class StorageSearchQuery {
    private final List<String> terms;

    private StorageSearchQuery(final List<String> terms) { this.terms = terms; }

    public static StorageSearchQuery compile(final String raw) {
        final ArrayList<String> out = new ArrayList<>();
        final StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        // A quote only flips the quoted flag and is never kept, so an unclosed quote joins the
        // rest of the text into one term; for example, "iron ingot" @minecraft gives the terms
        // iron ingot and @minecraft.
        for (final char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c == '"') quoted = !quoted;
            else if (Character.isWhitespace(c) && !quoted) add(out, cur);
            else cur.append(c);
        }
        // Adds the last term; blank input leaves no terms, so active() is false.
        add(out, cur);
        return new StorageSearchQuery(List.copyOf(out));
    }

    private static void add(final List<String> out, final StringBuilder cur) {
        final String term = cur.toString().strip();
        if (!term.isEmpty()) out.add(term);
        cur.setLength(0);
    }

    public boolean active() { return !terms.isEmpty(); }

    public boolean matches(final ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Empty stacks are rejected before this check, so they never match, even with no query.
        if (!active()) return true;
        final String name = stack.getHoverName().getString();
        final String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        final var tags = stack.getTags().map(tag -> tag.location().toString()).toList();
        return matches(name, id, tags);
    }

    /** Matches plain name, item id and tag ids. Terms compose with AND. */
    public boolean matches(final String displayName, final String itemId, final Collection<String> tagIds) {
        final String name = displayName.toLowerCase(Locale.ROOT);
        final String id = itemId.toLowerCase(Locale.ROOT);
        final int colon = id.indexOf(':');
        // An id without a colon is used whole as its namespace.
        final String namespace = colon < 0 ? id : id.substring(0, colon);
        for (final String term : terms) {
            if (term.startsWith("@")) {
                // A bare "@" leaves an empty substring, which every namespace contains.
                if (!namespace.contains(term.substring(1))) return false;
            } else if (term.startsWith("#")) {
                final String tag = term.substring(1);
                // A "#" term fails on a stack that has no tags.
                if (tagIds.stream().noneMatch(candidate -> candidate.toLowerCase(Locale.ROOT).contains(tag))) return false;
            } else if (!name.contains(term) && !id.contains(term)) {
                return false;
            }
        }
        return true;
    }
}
