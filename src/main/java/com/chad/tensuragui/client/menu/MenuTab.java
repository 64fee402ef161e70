package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.client.ui.Gem;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.compat.Mods;

import net.minecraft.network.chat.Component;

/**
 * The top-level menu tabs. The {@code id} drives the label key ({@code tensura_gui.menu.tab.<id>});
 * the {@code codexId} drives the Sage's idle hint ({@code tensura_gui.sage.idle.<codexId>}) and the
 * codex heading ({@code tensura_gui.codex.tab.<codexId>}). The per-tab {@code gem}/{@code icon} style
 * the chrome.
 *
 * <p>{@code QUESTS} is available only with Tensura quests present and SlimeThroneExtras absent.
 * {@code PRESTIGE} is present only with SlimeThroneExtras.
 */
public enum MenuTab {
    /**
     * Declaration order sets the strip order through ordinal, so reordering the constants moves
     * the tabs.
     */
    INVENTORY("inventory", "C", Gem.SAPPHIRE, Sprites.Icon.HELM, "character"),
    STATUS("status", "S", Gem.TOPAZ, Sprites.Icon.EYE, "status"),
    SKILLS("skills", "Sk", Gem.AMETHYST, Sprites.Icon.STAR, "abilities"),
    EVOLUTION("evolution", "Ev", Gem.EMERALD, Sprites.Icon.EVOLVE, "evolution"),
    QUESTS("quests", "Q", Gem.RUBY, Sprites.Icon.QUEST, "quests"),
    /**
     * PRESTIGE shares slot 4 with QUESTS through stripSlot; its ordinal of 5 is never used as a
     * slot.
     */
    PRESTIGE("prestige", "P", Gem.RUBY, Sprites.Icon.CROWN, "prestige");

    public final String id;
    public final String glyph;
    public final Gem gem;
    public final Sprite icon;
    /** codex id driving the {@code codex.tab.<id>} heading + this tab's {@code sage.idle.<id>} hint. */
    public final String codexId;

    MenuTab(String id, String glyph, Gem gem, Sprite icon, String codexId) {
        this.id = id;
        this.glyph = glyph;
        this.gem = gem;
        this.icon = icon;
        this.codexId = codexId;
    }

    public Component title() {
        return Component.translatable("tensura_gui.menu.tab." + id);
    }

    /**
     * Whether this tab renders as a chronicle page: STATUS, SKILLS, EVOLUTION and PRESTIGE.
     * INVENTORY and QUESTS do not.
     */
    public boolean chroniclePage() {
        return this == STATUS || this == SKILLS || this == EVOLUTION || this == PRESTIGE;
    }

    /** The chronicle page's header label. */
    public Component codexTitle() {
        return Component.translatable("tensura_gui.codex.tab." + codexId);
    }

    /** The Sage's idle line for this page. */
    public Component idleHint() {
        return Component.translatable("tensura_gui.sage.idle." + codexId);
    }

    /**
     * Strip position: tabs keep their ordinal position, except PRESTIGE, which takes slot 4 — the
     * QUESTS slot. The two are never available at the same time.
     */
    public int stripSlot() {
        // Sharing the slot is only safe because available() never allows QUESTS and PRESTIGE
        // together.
        return this == PRESTIGE ? 4 : ordinal();
    }

    /** Whether the tab is wired to the current pack's mods — unavailable tabs stay out of the strip. */
    public boolean available() {
        return switch (this) {
            // only one surface owns quests: with SlimeThroneExtras loaded the quests tab stays hidden.
            case QUESTS -> Mods.tensuraQuests() && !Mods.slimeThroneExtras();
            case PRESTIGE -> Mods.slimeThroneExtras();
            default -> true;
        };
    }

    /** The available tab in a strip slot, {@code null} when nothing is visible there. */
    public static MenuTab inSlot(int stripSlot) {
        for (MenuTab t : values()) {
            // Returns the first available match in declaration order; an empty slot gives null,
            // and callers must handle it.
            if (t.stripSlot() == stripSlot && t.available()) return t;
        }
        return null;
    }
}
