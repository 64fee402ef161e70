/*
 * Maps a race id to one of a fixed set of families by matching words of its path against each
 * family's keywords, with CREST as the catch-all. of caches each id's result in a concurrent map,
 * so classify runs once per id. draw passes the lowercased family name to RaceIcons.
 */
package com.chad.tensuragui.client.ui;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Race families inferred from the path of a race id. */
public enum RaceEmblem {
    SLIME("slime"), GOBLIN("goblin", "hobgoblin"), OGRE("ogre", "kijin", "oni"),
    LIZARDMAN("lizardman", "dragonewt", "lizard"), ORC("orc"),
    HUMAN("human", "hero", "saint", "enlightened"), ELF("elf"), DWARF("dwarf"),
    VAMPIRE("vampire"), DEMON("demon", "daemon", "archdemon", "devil"),
    DRAGONOID("dragonoid", "dragon"), SPIRIT("spirit", "fairy", "sylph", "undine", "salamander", "gnome", "dryad"),
    BEAST("beast", "wolf", "direwolf", "tempest_wolf", "star_wolf", "fox"),
    ANGEL("angel", "seraph"), UNDEAD("undead", "wight", "skeleton", "ghoul", "lich", "zombie"),
    INSECT("insect", "bee", "beetle", "spider", "ant"), CREST;

    private final String[] keys;
    private static final RaceEmblem[] VALUES = values();
    private static final Map<ResourceLocation, RaceEmblem> CACHE = new ConcurrentHashMap<>();
    RaceEmblem(String... keys) { this.keys = keys; }
    /**
     * Returns the declaration position, so reordering or inserting constants changes every cell
     * index.
     */
    public int cell() { return ordinal(); }

    public static RaceEmblem of(ResourceLocation id) {
        // A null id cannot be a map key, so it maps straight to CREST.
        if (id == null) return CREST;
        return CACHE.computeIfAbsent(id, RaceEmblem::classify);
    }

    /** Last-to-first so Elf Lich reads as UNDEAD while Hobgoblin Lord reads as GOBLIN. */
    private static RaceEmblem classify(ResourceLocation id) {
        String path = id.getPath().toLowerCase(Locale.ROOT);
        // Words are split at underscores and slashes, so tempest_wolf gives the words tempest and
        // wolf, and wolf matches BEAST; a key that itself contains an underscore can never match a
        // single word.
        String[] words = path.split("[_/]");
        for (int word = words.length - 1; word >= 0; word--) {
            for (RaceEmblem emblem : VALUES) {
                for (String key : emblem.keys) if (words[word].equals(key)) return emblem;
            }
        }
        // With no whole-word match, substrings are tried in declaration order, so a path
        // containing both saint and dragon gives HUMAN.
        for (RaceEmblem emblem : VALUES) {
            for (String key : emblem.keys) if (path.contains(key)) return emblem;
        }
        return CREST;
    }

    public void draw(GuiGraphics graphics, int x, int y, int size, float alpha) {
        RaceIcons.drawFamily(graphics, name().toLowerCase(Locale.ROOT), x, y, size, alpha);
    }
    public void draw(GuiGraphics graphics, int x, int y, int size) { draw(graphics, x, y, size, 1); }
}
