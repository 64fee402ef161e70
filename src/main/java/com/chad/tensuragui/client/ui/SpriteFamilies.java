package com.chad.tensuragui.client.ui;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Sprite resolvers — the layer panels actually talk to.
 *
 * <p>
 * Each helper maps a family's state (and, where it applies, a size rung, layout
 * or HUD tier) onto the matching {@link Sprite}. Screens never branch on a
 * family's state themselves; they ask the resolver for the sprite to draw.
 */
public final class SpriteFamilies {

    private SpriteFamilies() {
    }

    // -------------------------------------------------------------------- //
    // Shared vocabulary
    // -------------------------------------------------------------------- //

    /**
     * Interactive state of a control. Resolvers map it onto their own frames
     * (so some of them return the same sprite for several states).
     */
    public enum State {
        NORMAL, HOVER, PRESSED, DISABLED, SELECTED;

        /** The state to show for a control with the given logical flags. */
        public static State of(boolean active, boolean hovered, boolean pressed, boolean selected) {
            // The order sets the precedence: an inactive control shows DISABLED even when it is
            // pressed or selected, pressed beats selected, and selected beats hover. Changing the
            // order changes which frame wins when several flags are true.
            if (!active)
                return DISABLED;
            if (pressed)
                return PRESSED;
            if (selected)
                return SELECTED;
            if (hovered)
                return HOVER;
            return NORMAL;
        }
    }

    // -------------------------------------------------------------------- //
    // Buttons — by size rung (h14..h24)
    // -------------------------------------------------------------------- //

    /**
     * Heights the button ladder ships, short → tall. {@link #button} snaps a
     * caller's real pixel height onto the closest of these rungs.
     */
    public static final int[] BUTTON_HEIGHTS = { 14, 16, 18, 20, 22, 24 };

    /**
     * Snap a requested pixel height to the nearest supported rung. On a tie the
     * current best is kept, starting from 20.
     */
    public static int buttonHeight(int requested) {
        // Starting at 20 rather than the first rung makes 20 win any tie it is part of. For
        // example, 21 is one away from both 20 and 22 and stays 20. Other ties go to the shorter
        // rung because the loop runs short to tall and only a strictly closer rung replaces the
        // best. For example, 15 gives 14.
        int best = 20;
        for (int h : BUTTON_HEIGHTS) {
            // The comparison is strict, so an equally close rung met later never replaces the
            // current best. Very small or negative requests end on 14 and very large ones on 24,
            // so the result is always a value in BUTTON_HEIGHTS.
            if (Math.abs(h - requested) < Math.abs(best - requested))
                best = h;
        }
        return best;
    }

    /**
     * The button frame of the height rung nearest {@code height}, in the requested
     * interactive state. {@code primary} selects the primary family, where
     * SELECTED shares the hover frame and PRESSED shows the normal one.
     */
    public static Sprite button(State state, boolean primary, int height) {
        // Snapping first means pick() only ever sees a listed rung, so its h20 fallback never
        // fires when it is reached through here.
        int h = buttonHeight(height);
        if (primary) {
            return switch (state) {
                // The primary family has no selected or pressed frames of its own. SELECTED
                // borrows the hover frame, and PRESSED falls through to the normal frame in the
                // default branch.
                case HOVER, SELECTED -> pick(h,
                        Sprites.Menu.BUTTON_PRIMARY_HOVER_H14, Sprites.Menu.BUTTON_PRIMARY_HOVER_H16,
                        Sprites.Menu.BUTTON_PRIMARY_HOVER_H18, Sprites.Menu.BUTTON_PRIMARY_HOVER,
                        Sprites.Menu.BUTTON_PRIMARY_HOVER_H22, Sprites.Menu.BUTTON_PRIMARY_HOVER_H24);
                case DISABLED -> pick(h,
                        Sprites.Menu.BUTTON_PRIMARY_DISABLED_H14, Sprites.Menu.BUTTON_PRIMARY_DISABLED_H16,
                        Sprites.Menu.BUTTON_PRIMARY_DISABLED_H18, Sprites.Menu.BUTTON_PRIMARY_DISABLED,
                        Sprites.Menu.BUTTON_PRIMARY_DISABLED_H22, Sprites.Menu.BUTTON_PRIMARY_DISABLED_H24);
                default -> pick(h,
                        Sprites.Menu.BUTTON_PRIMARY_NORMAL_H14, Sprites.Menu.BUTTON_PRIMARY_NORMAL_H16,
                        Sprites.Menu.BUTTON_PRIMARY_NORMAL_H18, Sprites.Menu.BUTTON_PRIMARY_NORMAL,
                        Sprites.Menu.BUTTON_PRIMARY_NORMAL_H22, Sprites.Menu.BUTTON_PRIMARY_NORMAL_H24);
            };
        }
        // The regular family has a frame for every State value. Its default branch is hit only by
        // NORMAL.
        return switch (state) {
            case HOVER -> pick(h,
                    Sprites.Menu.BUTTON_HOVER_H14, Sprites.Menu.BUTTON_HOVER_H16,
                    Sprites.Menu.BUTTON_HOVER_H18, Sprites.Menu.BUTTON_HOVER,
                    Sprites.Menu.BUTTON_HOVER_H22, Sprites.Menu.BUTTON_HOVER_H24);
            case PRESSED -> pick(h,
                    Sprites.Menu.BUTTON_PRESSED_H14, Sprites.Menu.BUTTON_PRESSED_H16,
                    Sprites.Menu.BUTTON_PRESSED_H18, Sprites.Menu.BUTTON_PRESSED,
                    Sprites.Menu.BUTTON_PRESSED_H22, Sprites.Menu.BUTTON_PRESSED_H24);
            case DISABLED -> pick(h,
                    Sprites.Menu.BUTTON_DISABLED_H14, Sprites.Menu.BUTTON_DISABLED_H16,
                    Sprites.Menu.BUTTON_DISABLED_H18, Sprites.Menu.BUTTON_DISABLED,
                    Sprites.Menu.BUTTON_DISABLED_H22, Sprites.Menu.BUTTON_DISABLED_H24);
            case SELECTED -> pick(h,
                    Sprites.Menu.BUTTON_SELECTED_H14, Sprites.Menu.BUTTON_SELECTED_H16,
                    Sprites.Menu.BUTTON_SELECTED_H18, Sprites.Menu.BUTTON_SELECTED,
                    Sprites.Menu.BUTTON_SELECTED_H22, Sprites.Menu.BUTTON_SELECTED_H24);
            default -> pick(h,
                    Sprites.Menu.BUTTON_NORMAL_H14, Sprites.Menu.BUTTON_NORMAL_H16,
                    Sprites.Menu.BUTTON_NORMAL_H18, Sprites.Menu.BUTTON_NORMAL,
                    Sprites.Menu.BUTTON_NORMAL_H22, Sprites.Menu.BUTTON_NORMAL_H24);
        };
    }

    /** Pick the sprite of the given rung height; unknown heights use the h20 sprite. */
    private static Sprite pick(int h, Sprite h14, Sprite h16, Sprite h18,
            Sprite h20, Sprite h22, Sprite h24) {
        // The h20 sprite is passed both as the 20 case and as the fallback, so any height not on
        // the ladder still gets a drawable sprite instead of null. Adding a rung means changing
        // BUTTON_HEIGHTS, this switch, and every pick() call together.
        return switch (h) {
            case 14 -> h14;
            case 16 -> h16;
            case 18 -> h18;
            case 20 -> h20;
            case 22 -> h22;
            case 24 -> h24;
            default -> h20;
        };
    }

    // -------------------------------------------------------------------- //
    // Icon buttons
    // -------------------------------------------------------------------- //

    /**
     * The icon-button frame for {@code height} (up to 14, up to 16, or the
     * standard size), hovered or not.
     */
    public static Sprite iconButton(boolean hovered, int height) {
        // The checks are inclusive upper bounds tested smallest first, so 14 and below get the 14
        // frame, 15–16 get the 16 frame, and anything taller gets the standard one. Unlike
        // buttons, heights are not snapped to the nearest size.
        if (height <= 14)
            return hovered ? Sprites.Menu.ICON_BUTTON_HOVER_14 : Sprites.Menu.ICON_BUTTON_NORMAL_14;
        if (height <= 16)
            return hovered ? Sprites.Menu.ICON_BUTTON_HOVER_16 : Sprites.Menu.ICON_BUTTON_NORMAL_16;
        return hovered ? Sprites.Menu.ICON_BUTTON_HOVER : Sprites.Menu.ICON_BUTTON_NORMAL;
    }

    // -------------------------------------------------------------------- //
    // State families
    // -------------------------------------------------------------------- //

    /** Tab frame for the given interactive state (DISABLED shows the normal frame). */
    public static Sprite tab(State state) {
        // DISABLED has no tab frame and shows the normal one through the default branch.
        return switch (state) {
            case HOVER -> Sprites.Menu.TAB_HOVER;
            case PRESSED -> Sprites.Menu.TAB_PRESSED;
            case SELECTED -> Sprites.Menu.TAB_SELECTED;
            default -> Sprites.Menu.TAB_NORMAL;
        };
    }

    /**
     * Left-rail tab. {@code survival} picks the survival variant; only
     * {@code SELECTED} and {@code HOVER} have their own frames, every other
     * state shows the normal one.
     */
    public static Sprite railTab(State state, boolean survival) {
        // The two variants have the same structure. Only SELECTED and HOVER get their own frames,
        // so PRESSED and DISABLED both fall back to the normal frame.
        if (survival)
            return state == State.SELECTED ? Sprites.Menu.RAIL_TAB_SURVIVAL_SELECTED
                    : state == State.HOVER
                            ? Sprites.Menu.RAIL_TAB_SURVIVAL_HOVER
                            : Sprites.Menu.RAIL_TAB_SURVIVAL_NORMAL;
        return state == State.SELECTED ? Sprites.Menu.RAIL_TAB_SELECTED
                : state == State.HOVER
                        ? Sprites.Menu.RAIL_TAB_HOVER
                        : Sprites.Menu.RAIL_TAB_NORMAL;
    }

    /** Subtab frame: NORMAL or SELECTED. */
    public static Sprite subtab(boolean selected) {
        return selected ? Sprites.Menu.SUBTAB_SELECTED : Sprites.Menu.SUBTAB_NORMAL;
    }

    /** Chip frame. {@code selected} outranks {@code hovered}. */
    public static Sprite chip(boolean hovered, boolean selected) {
        if (selected)
            return Sprites.Menu.CHIP_SELECTED;
        return hovered ? Sprites.Menu.CHIP_HOVER : Sprites.Menu.CHIP_NORMAL;
    }

    /**
     * List row. {@code selected} outranks {@code hovered} which outranks the
     * even-row fill.
     */
    public static Sprite listRow(boolean hovered, boolean selected) {
        // There is no odd-row fill here. Unselected, unhovered rows always get the even-row
        // sprite.
        if (selected)
            return Sprites.Menu.LIST_ROW_SELECTED;
        return hovered ? Sprites.Menu.LIST_ROW_HOVER : Sprites.Menu.LIST_ROW_EVEN;
    }

    // -------------------------------------------------------------------- //
    // Slot frame, toggle, text field
    // -------------------------------------------------------------------- //

    /** Interactive state an inventory slot can render in. */
    public enum SlotState {
        NORMAL, HOVER, SELECTED, LOCKED
    }

    public static Sprite slot(SlotState state) {
        return switch (state) {
            case HOVER -> Sprites.Menu.SLOT_HOVER;
            case SELECTED -> Sprites.Menu.SLOT_SELECTED;
            case LOCKED -> Sprites.Menu.SLOT_LOCKED;
            default -> Sprites.Menu.SLOT;
        };
    }

    /**
     * Empty-slot ghost glyph for an armour {@link EquipmentSlot}. Any other slot
     * maps to the off-hand ghost.
     */
    public static Sprite slotGhost(EquipmentSlot armour) {
        // Only the four armour slots have their own ghosts. MAINHAND, OFFHAND and any body slot
        // all get the off-hand ghost.
        return switch (armour) {
            case HEAD -> Sprites.Menu.SLOT_GHOST_HELMET;
            case CHEST -> Sprites.Menu.SLOT_GHOST_CHEST;
            case LEGS -> Sprites.Menu.SLOT_GHOST_LEGS;
            case FEET -> Sprites.Menu.SLOT_GHOST_BOOTS;
            default -> Sprites.Menu.SLOT_GHOST_OFFHAND;
        };
    }

    /** Toggle states. */
    public enum ToggleState {
        OFF, ON, DISABLED
    }

    /** Toggle frame for the given state; {@code compact} picks the compact variant. */
    public static Sprite toggle(ToggleState state, boolean compact) {
        return switch (state) {
            case ON -> compact ? Sprites.Menu.TOGGLE_ON_COMPACT : Sprites.Menu.TOGGLE_ON;
            case DISABLED -> compact ? Sprites.Menu.TOGGLE_DISABLED_COMPACT : Sprites.Menu.TOGGLE_DISABLED;
            default -> compact ? Sprites.Menu.TOGGLE_OFF_COMPACT : Sprites.Menu.TOGGLE_OFF;
        };
    }

    /** Text-field frame, focused or not. */
    public static Sprite textField(boolean focused) {
        return focused ? Sprites.Menu.TEXT_FIELD_FOCUSED : Sprites.Menu.TEXT_FIELD_NORMAL;
    }

    // -------------------------------------------------------------------- //
    // Scroll thumb, preset button
    // -------------------------------------------------------------------- //

    /** Scroll-bar thumb frame: drag beats hover beats the resting frame. */
    public static Sprite scrollThumb(boolean hovered, boolean dragging) {
        // Dragging is checked first so the thumb keeps its drag frame even after the pointer
        // leaves it.
        if (dragging)
            return Sprites.Menu.SCROLL_THUMB_DRAG;
        return hovered ? Sprites.Menu.SCROLL_THUMB_HOVER : Sprites.Menu.SCROLL_THUMB;
    }

    /** Preset-button states. */
    public enum PresetState {
        NORMAL, ACTIVE, EDITING
    }

    /** Preset-button frame for the given state. */
    public static Sprite presetButton(PresetState state) {
        return switch (state) {
            case ACTIVE -> Sprites.Menu.PRESET_BTN_ACTIVE;
            case EDITING -> Sprites.Menu.PRESET_BTN_EDITING;
            default -> Sprites.Menu.PRESET_BTN_NORMAL;
        };
    }

    // -------------------------------------------------------------------- //
    // Layout variants — regular / tall / compact / survival
    // -------------------------------------------------------------------- //

    /** The screen's layout mode; the layout resolvers below are keyed by it. */
    public enum Layout {
        REGULAR, TALL, COMPACT, SURVIVAL
    }

    /** Stage backdrop for the given layout. */
    public static Sprite stageBackdrop(Layout layout) {
        return switch (layout) {
            case TALL -> Sprites.Menu.STAGE_BACKDROP_TALL;
            case COMPACT -> Sprites.Menu.STAGE_BACKDROP_COMPACT;
            case SURVIVAL -> Sprites.Menu.STAGE_BACKDROP_SURVIVAL;
            default -> Sprites.Menu.STAGE_BACKDROP;
        };
    }

    /** Stage pedestal for the given layout (TALL shares the regular one). */
    public static Sprite stagePedestal(Layout layout) {
        // TALL has no pedestal of its own and shares the regular one through the default branch.
        return switch (layout) {
            case COMPACT -> Sprites.Menu.STAGE_PEDESTAL_COMPACT;
            case SURVIVAL -> Sprites.Menu.STAGE_PEDESTAL_SURVIVAL;
            default -> Sprites.Menu.STAGE_PEDESTAL;
        };
    }

    /**
     * Craft arrow frame. COMPACT and SURVIVAL have a single frame each and ignore
     * {@code ready}; REGULAR/TALL pick {@code ARROW_READY} or {@code ARROW}.
     */
    public static Sprite craftArrow(Layout layout, boolean ready) {
        // COMPACT and SURVIVAL ignore readiness, so those layouts cannot show a ready state
        // through this resolver.
        return switch (layout) {
            case COMPACT -> Sprites.Menu.ARROW_COMPACT;
            case SURVIVAL -> Sprites.Menu.ARROW_SURVIVAL;
            default -> ready ? Sprites.Menu.ARROW_READY : Sprites.Menu.ARROW;
        };
    }

    /** Header close (X) button: SURVIVAL/COMPACT are single frames; REGULAR/TALL pick hover. */
    public static Sprite closeButton(Layout layout, boolean hovered) {
        // COMPACT and SURVIVAL ignore hover and always return one frame.
        return switch (layout) {
            case COMPACT -> Sprites.Menu.CLOSE_BUTTON_COMPACT;
            case SURVIVAL -> Sprites.Menu.CLOSE_BUTTON_SURVIVAL;
            default -> hovered ? Sprites.Menu.CLOSE_BUTTON_HOVER : Sprites.Menu.CLOSE_BUTTON;
        };
    }

    /** Screen title plate for a tab index (1-5; any other index gives the character plate). */
    public static Sprite titlePlate(int tabIndex) {
        // Indices are 1-based. Zero, negative values and anything above 5 all fall to the
        // character plate, so an out-of-range index never fails.
        return switch (tabIndex) {
            case 1 -> Sprites.Menu.TITLE_STATUS;
            case 2 -> Sprites.Menu.TITLE_ABILITIES;
            case 3 -> Sprites.Menu.TITLE_EVOLUTION;
            case 4 -> Sprites.Menu.TITLE_QUESTS;
            case 5 -> Sprites.Menu.TITLE_PRESTIGE;
            default -> Sprites.Menu.TITLE_CHARACTER;
        };
    }

    // -------------------------------------------------------------------- //
    // Pills and hex nodes
    // -------------------------------------------------------------------- //

    /** Which inline state pill is shown. */
    public enum PillKind {
        TRACKED, READY, NEW
    }

    /** Inline state pill frame for the given kind. */
    public static Sprite pill(PillKind kind) {
        return switch (kind) {
            case READY -> Sprites.Menu.PILL_READY;
            case NEW -> Sprites.Menu.PILL_NEW;
            default -> Sprites.Menu.PILL_TRACKED;
        };
    }

    /** Hex-node state. */
    public enum HexState {
        NORMAL, READY, LOCKED
    }

    /** Hex-node frame for the given state. */
    public static Sprite hexNode(HexState state) {
        return switch (state) {
            case READY -> Sprites.Menu.HEX_NODE_READY;
            case LOCKED -> Sprites.Menu.HEX_NODE_LOCKED;
            default -> Sprites.Menu.HEX_NODE;
        };
    }

    // -------------------------------------------------------------------- //
    // HUD family
    // -------------------------------------------------------------------- //
    //
    // Frame-selection resolvers for the HUD, keyed by runtime state or by the
    // widget's size tier. The helpers live here so a swap edits one place.

    // ── Skill slot frame ─────────────────────────────────────────────────

    /**
     * Skill-tray slot frame for the given runtime state.
     *
     * <p>
     * {@code small} picks the XS frame, which only distinguishes {@code ACTIVE}
     * and {@code DEEP} from the base frame.
     */
    public static Sprite skillSlot(SkillFrame state, boolean small) {
        if (small) {
            // The XS branch drops HOVER, TOGGLED, LOCKED and INVALID back to the base XS frame.
            // DEEP uses the full-size deep sprite here because no XS deep frame is picked.
            return (state == SkillFrame.ACTIVE)
                    ? Sprites.Hud.SKILL_SLOT_XS_ACTIVE
                    : (state == SkillFrame.DEEP) ? Sprites.Hud.SKILL_SLOT_DEEP : Sprites.Hud.SKILL_SLOT_XS;
        }
        // IDLE has no case of its own and reaches the base frame through the default branch.
        return switch (state) {
            case ACTIVE -> Sprites.Hud.SKILL_SLOT_ACTIVE;
            case HOVER -> Sprites.Hud.SKILL_SLOT_HOVER;
            case TOGGLED -> Sprites.Hud.SKILL_SLOT_TOGGLED;
            case LOCKED -> Sprites.Hud.SKILL_SLOT_LOCKED;
            case INVALID -> Sprites.Hud.SKILL_SLOT_INVALID;
            case DEEP -> Sprites.Hud.SKILL_SLOT_DEEP;
            default -> Sprites.Hud.SKILL_SLOT;
        };
    }

    /** Skill-slot runtime state (the XS variant collapses to base/active/deep). */
    public enum SkillFrame {
        IDLE, ACTIVE, HOVER, TOGGLED, LOCKED, INVALID, DEEP
    }

    // ── Orb ───────────────────────────────────────────────────────────────

    /** Orb housing for the given tier; {@code hardcore} picks the hardcore variant. */
    public static Sprite orbHousing(HudTier tier, boolean hardcore) {
        return switch (tier) {
            // The non-hardcore S housing uses the SM-named sprite, while the hardcore one is
            // S-named. Any tier other than S and XS gets the full-size pair.
            case S -> hardcore ? Sprites.Hud.ORB_HOUSING_S_HARDCORE : Sprites.Hud.ORB_HOUSING_SM;
            case XS -> hardcore ? Sprites.Hud.ORB_HOUSING_XS_HARDCORE : Sprites.Hud.ORB_HOUSING_XS;
            default -> hardcore ? Sprites.Hud.ORB_HOUSING_HARDCORE : Sprites.Hud.ORB_HOUSING;
        };
    }

    /** Orb glass for the given tier. */
    public static Sprite orbGlass(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.ORB_GLASS_SM;
            case XS -> Sprites.Hud.ORB_GLASS_XS;
            default -> Sprites.Hud.ORB_GLASS;
        };
    }

    /** Orb shadow for the given tier. */
    public static Sprite orbShadow(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.ORB_SHADOW_SM;
            case XS -> Sprites.Hud.ORB_SHADOW_XS;
            default -> Sprites.Hud.ORB_SHADOW;
        };
    }

    // ── Tube ──────────────────────────────────────────────────────────────

    /** Tube body for the given tier. */
    public static Sprite tube(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.TUBE_SM;
            case XS -> Sprites.Hud.TUBE_XS;
            default -> Sprites.Hud.TUBE;
        };
    }

    /** Tube glass overlay for the given tier. */
    public static Sprite tubeGlass(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.TUBE_GLASS_SM;
            case XS -> Sprites.Hud.TUBE_GLASS_XS;
            default -> Sprites.Hud.TUBE_GLASS;
        };
    }

    /** Tube rail for the given tier. */
    public static Sprite tubeRail(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.TUBE_RAIL_SM;
            case XS -> Sprites.Hud.TUBE_RAIL_XS;
            default -> Sprites.Hud.TUBE_RAIL;
        };
    }

    /** Tube collar for the given tier. */
    public static Sprite tubeCollar(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.TUBE_COLLAR_SM;
            case XS -> Sprites.Hud.TUBE_COLLAR_XS;
            default -> Sprites.Hud.TUBE_COLLAR;
        };
    }

    /** Tube cap — sapphire or topaz — for the given tier. */
    public static Sprite tubeCap(boolean sapphire, HudTier tier) {
        // Only S and XS have their own caps. Every other tier gets the full-size cap of the chosen
        // gem.
        if (tier == HudTier.S)
            return sapphire ? Sprites.Hud.TUBE_CAP_SAPPHIRE_SM : Sprites.Hud.TUBE_CAP_TOPAZ_SM;
        if (tier == HudTier.XS)
            return sapphire ? Sprites.Hud.TUBE_CAP_SAPPHIRE_XS : Sprites.Hud.TUBE_CAP_TOPAZ_XS;
        return sapphire ? Sprites.Hud.TUBE_CAP_SAPPHIRE : Sprites.Hud.TUBE_CAP_TOPAZ;
    }

    /** Tube-cap glint overlay for the given tier. */
    public static Sprite tubeCapGlint(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.TUBE_CAP_GLINT_SM;
            case XS -> Sprites.Hud.TUBE_CAP_GLINT_XS;
            default -> Sprites.Hud.TUBE_CAP_GLINT;
        };
    }

    /** Shimmer overlay for the given tier. */
    public static Sprite shimmer(HudTier tier) {
        return switch (tier) {
            case S -> Sprites.Hud.SHIMMER_SM;
            case XS -> Sprites.Hud.SHIMMER_XS;
            default -> Sprites.Hud.SHIMMER;
        };
    }

    // ── Round sockets, medallions, lozenges ──────────────────────────────

    /** Round HUD socket; only XS uses the small one. */
    public static Sprite roundSocket(HudTier tier) {
        // Here and in the three resolvers below, S shares the full-size sprite with the larger
        // tiers; only XS has a small one.
        return (tier == HudTier.XS) ? Sprites.Hud.ROUND_SOCKET_SM : Sprites.Hud.ROUND_SOCKET;
    }

    /** Preset medallion; only XS uses the small one. */
    public static Sprite presetMedallion(HudTier tier) {
        return (tier == HudTier.XS) ? Sprites.Hud.PRESET_MEDALLION_XS : Sprites.Hud.PRESET_MEDALLION;
    }

    /** Level lozenge; only XS uses the small one. */
    public static Sprite levelLozenge(HudTier tier) {
        return (tier == HudTier.XS) ? Sprites.Hud.LEVEL_LOZENGE_XS : Sprites.Hud.LEVEL_LOZENGE;
    }

    /** Deep plate; only XS uses the small one. */
    public static Sprite deepPlate(HudTier tier) {
        return (tier == HudTier.XS) ? Sprites.Hud.DEEP_PLATE_XS : Sprites.Hud.DEEP_PLATE;
    }

    // ── Resource chips ───────────────────────────────────────────────────

    /** Kind of chip glyph the HUD draws (one per resource / state). */
    public enum Chip {
        SOUL, FOOD, FOOD_HUNGER, ARMOR, AIR, AIR_BURST, BARRIER, MOUNT, ABSORB, BLOOD, SPIRITRON, NIHILITY
    }

    /** Chip glyph for the given resource. */
    public static Sprite chipGlyph(Chip kind) {
        // This switch has no default, so it covers every Chip constant. A new Chip value will not
        // compile until it gets its own case here.
        return switch (kind) {
            case SOUL -> Sprites.Hud.CHIP_SOUL;
            case FOOD -> Sprites.Hud.CHIP_FOOD;
            case FOOD_HUNGER -> Sprites.Hud.CHIP_FOOD_HUNGER;
            case ARMOR -> Sprites.Hud.CHIP_ARMOR;
            case AIR -> Sprites.Hud.CHIP_AIR;
            case AIR_BURST -> Sprites.Hud.CHIP_AIR_BURST;
            case BARRIER -> Sprites.Hud.CHIP_BARRIER;
            case MOUNT -> Sprites.Hud.CHIP_MOUNT;
            case ABSORB -> Sprites.Hud.CHIP_ABSORB;
            case BLOOD -> Sprites.Hud.CHIP_BLOOD;
            case SPIRITRON -> Sprites.Hud.CHIP_SPIRITRON;
            case NIHILITY -> Sprites.Hud.CHIP_NIHILITY;
        };
    }
}
