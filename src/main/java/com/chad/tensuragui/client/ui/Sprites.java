/*
 * Declares, as static constants, the fixed set of GUI sprites and smooth textures the client
 * draws, grouped into nested holder classes for menu art, menu icons, HUD art and smooth textures.
 * Each Sprite comes from one of three Sprite factories (stretch, nine or tile), given a path under
 * its group's folder plus size numbers, while each SmoothTex is built with its constructor from a
 * full texture file path and four numbers. Each group keeps an unmodifiable ALL list of its
 * constants, and all() joins the three Sprite groups into a fresh list. A holder's constants are
 * created when that holder class is first initialized, and each ALL list must stay below, and in
 * step with, the constants it names.
 */
package com.chad.tensuragui.client.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves only as a namespace: it holds no instance state, and callers reach everything statically,
 * as in Sprites.Menu.WINDOW or Sprites.all().
 */
public final class Sprites {

    /**
     * The private constructor stops instances of the outer holder from being created; every member
     * is static, so no instance is ever needed.
     */
    private Sprites() {}

    /**
     * Holds the menu-screen art, with every path starting with "menu/". Reading any one field runs
     * this class's static initializer, so all of these Sprite objects are created together on
     * first use, not one by one.
     */
    public static final class Menu {
        /**
         * The private constructor keeps this holder from being instantiated; it is only a
         * container for the static fields below.
         */
        private Menu() {}

        /**
         * The hover variant passes the same 18 and 18 as the base socket, so code that swaps
         * between the two by state gets matching numbers from either constant.
         */
        public static final Sprite ACC_SOCKET = Sprite.stretch("menu/acc_socket", 18, 18);
        public static final Sprite ACC_SOCKET_HOVER = Sprite.stretch("menu/acc_socket_hover", 18, 18);
        /**
         * The path is the group prefix plus the lowercased constant name, a pattern the
         * declarations here follow, so a renamed constant should get a matching path.
         */
        public static final Sprite ARCHIVES_CHEVRON = Sprite.stretch("menu/archives_chevron", 5, 3);
        /**
         * Three arrows pass close numbers (22 and 15, 21 and 14, 22 and 15 for ARROW_READY), while
         * the survival arrow passes a smaller 13 and 10; pick the one whose numbers fit the layout
         * being drawn.
         */
        public static final Sprite ARROW = Sprite.stretch("menu/arrow", 22, 15);
        public static final Sprite ARROW_COMPACT = Sprite.stretch("menu/arrow_compact", 21, 14);
        public static final Sprite ARROW_READY = Sprite.stretch("menu/arrow_ready", 22, 15);
        public static final Sprite ARROW_SURVIVAL = Sprite.stretch("menu/arrow_survival", 13, 10);
        public static final Sprite BADGE_CLAIM = Sprite.stretch("menu/badge_claim", 8, 8);
        /**
         * Passes zero as the fourth and sixth arguments to nine, like CONTAINER_TITLEPLATE,
         * DIVIDER, KEYCAP, the PILL_ constants, SAGE_HEADING and VOICE_BANNER; most other nine
         * calls here pass non-zero values in all four of those positions.
         */
        public static final Sprite BADGE_COUNT = Sprite.nine("menu/badge_count", 11, 8, 4, 0, 4, 0);
        public static final Sprite BADGE_EVO = Sprite.stretch("menu/badge_evo", 8, 8);
        /**
         * The frame and the four hairline boxes below all pass 1 for each of the last four
         * arguments; the boxes pass 8 and 8 where the frame passes 16 and 6.
         */
        public static final Sprite BAR_FRAME = Sprite.nine("menu/bar_frame", 16, 6, 1, 1, 1, 1);
        public static final Sprite BOX_HAIRLINE_DEEP = Sprite.nine("menu/box_hairline_deep", 8, 8, 1, 1, 1, 1);
        public static final Sprite BOX_HAIRLINE_GOLD300 = Sprite.nine("menu/box_hairline_gold300", 8, 8, 1, 1, 1, 1);
        public static final Sprite BOX_HAIRLINE_GOLD700 = Sprite.nine("menu/box_hairline_gold700", 8, 8, 1, 1, 1, 1);
        public static final Sprite BOX_HAIRLINE_GOLDDIM = Sprite.nine("menu/box_hairline_golddim", 8, 8, 1, 1, 1, 1);
        /**
         * Eight button state families (DISABLED, HOVER, NORMAL, PRESSED, PRIMARY_DISABLED,
         * PRIMARY_HOVER, PRIMARY_NORMAL and SELECTED) each come in six heights: the unsuffixed
         * constant passes 20 as its second number and each _Hnn variant passes nn, so
         * BUTTON_DISABLED_H14 passes 14. Every one of them passes 64 first and the same 3,3,3,3
         * tail, so adding a height means one new constant per family, each also added to ALL.
         */
        public static final Sprite BUTTON_DISABLED = Sprite.nine("menu/button_disabled", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_DISABLED_H14 = Sprite.nine("menu/button_disabled_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_DISABLED_H16 = Sprite.nine("menu/button_disabled_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_DISABLED_H18 = Sprite.nine("menu/button_disabled_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_DISABLED_H22 = Sprite.nine("menu/button_disabled_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_DISABLED_H24 = Sprite.nine("menu/button_disabled_h24", 64, 24, 3, 3, 3, 3);
        /**
         * Same 64 and 3,3,3,3 as the disabled family; only the path and the second number differ
         * from the matching disabled height, so state changes swap art without changing the other
         * numbers.
         */
        public static final Sprite BUTTON_HOVER = Sprite.nine("menu/button_hover", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_HOVER_H14 = Sprite.nine("menu/button_hover_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_HOVER_H16 = Sprite.nine("menu/button_hover_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_HOVER_H18 = Sprite.nine("menu/button_hover_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_HOVER_H22 = Sprite.nine("menu/button_hover_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_HOVER_H24 = Sprite.nine("menu/button_hover_h24", 64, 24, 3, 3, 3, 3);
        public static final Sprite BUTTON_NORMAL = Sprite.nine("menu/button_normal", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_NORMAL_H14 = Sprite.nine("menu/button_normal_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_NORMAL_H16 = Sprite.nine("menu/button_normal_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_NORMAL_H18 = Sprite.nine("menu/button_normal_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_NORMAL_H22 = Sprite.nine("menu/button_normal_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_NORMAL_H24 = Sprite.nine("menu/button_normal_h24", 64, 24, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRESSED = Sprite.nine("menu/button_pressed", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRESSED_H14 = Sprite.nine("menu/button_pressed_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRESSED_H16 = Sprite.nine("menu/button_pressed_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRESSED_H18 = Sprite.nine("menu/button_pressed_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRESSED_H22 = Sprite.nine("menu/button_pressed_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRESSED_H24 = Sprite.nine("menu/button_pressed_h24", 64, 24, 3, 3, 3, 3);
        /**
         * The PRIMARY families repeat the plain families' numbers exactly, so a caller can switch
         * a button between primary and plain art at any of the six heights.
         */
        public static final Sprite BUTTON_PRIMARY_DISABLED = Sprite.nine("menu/button_primary_disabled", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_DISABLED_H14 = Sprite.nine("menu/button_primary_disabled_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_DISABLED_H16 = Sprite.nine("menu/button_primary_disabled_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_DISABLED_H18 = Sprite.nine("menu/button_primary_disabled_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_DISABLED_H22 = Sprite.nine("menu/button_primary_disabled_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_DISABLED_H24 = Sprite.nine("menu/button_primary_disabled_h24", 64, 24, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_HOVER = Sprite.nine("menu/button_primary_hover", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_HOVER_H14 = Sprite.nine("menu/button_primary_hover_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_HOVER_H16 = Sprite.nine("menu/button_primary_hover_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_HOVER_H18 = Sprite.nine("menu/button_primary_hover_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_HOVER_H22 = Sprite.nine("menu/button_primary_hover_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_HOVER_H24 = Sprite.nine("menu/button_primary_hover_h24", 64, 24, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_NORMAL = Sprite.nine("menu/button_primary_normal", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_NORMAL_H14 = Sprite.nine("menu/button_primary_normal_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_NORMAL_H16 = Sprite.nine("menu/button_primary_normal_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_NORMAL_H18 = Sprite.nine("menu/button_primary_normal_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_NORMAL_H22 = Sprite.nine("menu/button_primary_normal_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_PRIMARY_NORMAL_H24 = Sprite.nine("menu/button_primary_normal_h24", 64, 24, 3, 3, 3, 3);
        public static final Sprite BUTTON_SELECTED = Sprite.nine("menu/button_selected", 64, 20, 3, 3, 3, 3);
        public static final Sprite BUTTON_SELECTED_H14 = Sprite.nine("menu/button_selected_h14", 64, 14, 3, 3, 3, 3);
        public static final Sprite BUTTON_SELECTED_H16 = Sprite.nine("menu/button_selected_h16", 64, 16, 3, 3, 3, 3);
        public static final Sprite BUTTON_SELECTED_H18 = Sprite.nine("menu/button_selected_h18", 64, 18, 3, 3, 3, 3);
        public static final Sprite BUTTON_SELECTED_H22 = Sprite.nine("menu/button_selected_h22", 64, 22, 3, 3, 3, 3);
        public static final Sprite BUTTON_SELECTED_H24 = Sprite.nine("menu/button_selected_h24", 64, 24, 3, 3, 3, 3);
        /**
         * Uses stretch, not nine, and its second number, 20, matches the unsuffixed buttons' 20
         * rather than any _Hnn height.
         */
        public static final Sprite BUTTON_SHIMMER = Sprite.stretch("menu/button_shimmer", 16, 20);
        /**
         * The three chip states share 32, 14 and the 3,3,3,3 tail, so a chip keeps the same
         * numbers across hover, normal and selected.
         */
        public static final Sprite CHIP_HOVER = Sprite.nine("menu/chip_hover", 32, 14, 3, 3, 3, 3);
        public static final Sprite CHIP_NORMAL = Sprite.nine("menu/chip_normal", 32, 14, 3, 3, 3, 3);
        public static final Sprite CHIP_SELECTED = Sprite.nine("menu/chip_selected", 32, 14, 3, 3, 3, 3);
        /**
         * The close buttons come in three sizes: 18 for the base and its hover, 14 for compact and
         * 12 for survival.
         */
        public static final Sprite CLOSE_BUTTON = Sprite.stretch("menu/close_button", 18, 18);
        public static final Sprite CLOSE_BUTTON_COMPACT = Sprite.stretch("menu/close_button_compact", 14, 14);
        public static final Sprite CLOSE_BUTTON_HOVER = Sprite.stretch("menu/close_button_hover", 18, 18);
        public static final Sprite CLOSE_BUTTON_SURVIVAL = Sprite.stretch("menu/close_button_survival", 12, 12);
        public static final Sprite CONTAINER_CORNER = Sprite.stretch("menu/container_corner", 14, 14);
        /**
         * One of exactly five tile sprites in this file; the others are DIVIDER_RULE,
         * DIVIDER_RULE_SAGE, RULE_V_DEEP and RULE_V_GOLDDIM, all in this Menu group.
         */
        public static final Sprite CONTAINER_PILLAR = Sprite.tile("menu/container_pillar", 8, 36);
        public static final Sprite CONTAINER_PILLAR_CAP = Sprite.stretch("menu/container_pillar_cap", 11, 4);
        /**
         * Passes 8 for the third and fifth arguments against a first number of 40, so those two
         * add to 16 and leave 24.
         */
        public static final Sprite CONTAINER_TITLEPLATE = Sprite.nine("menu/container_titleplate", 40, 14, 8, 0, 8, 0);
        public static final Sprite CROWN_PIP = Sprite.stretch("menu/crown_pip", 4, 3);
        /**
         * The third and fifth arguments, 14 and 14, add to 28, leaving only 4 of the 32 passed
         * first; shrinking the first number below 28 would make that pair larger than it.
         */
        public static final Sprite DIVIDER = Sprite.nine("menu/divider", 32, 4, 14, 0, 14, 0);
        /**
         * The horizontal rules pass 16 and 1 to tile, while RULE_V_DEEP and RULE_V_GOLDDIM pass
         * the same two numbers swapped, 1 and 16.
         */
        public static final Sprite DIVIDER_RULE = Sprite.tile("menu/divider_rule", 16, 1);
        public static final Sprite DIVIDER_RULE_SAGE = Sprite.tile("menu/divider_rule_sage", 16, 1);
        /**
         * The plain and harmful effect chips share 32, 18 and a 2,2,2,2 tail, differing only in
         * path.
         */
        public static final Sprite EFFECT_CHIP = Sprite.nine("menu/effect_chip", 32, 18, 2, 2, 2, 2);
        public static final Sprite EFFECT_CHIP_HARMFUL = Sprite.nine("menu/effect_chip_harmful", 32, 18, 2, 2, 2, 2);
        public static final Sprite EMBLEM_RING_28 = Sprite.stretch("menu/emblem_ring_28", 28, 28);
        public static final Sprite EVO_SEAL = Sprite.stretch("menu/evo_seal", 96, 96);
        /**
         * All eight fill constants pass 1 and 10 to stretch, so they differ only by path; a new
         * fill that follows this pattern keeps the same numbers.
         */
        public static final Sprite FILL_AP = Sprite.stretch("menu/fill_ap", 1, 10);
        public static final Sprite FILL_EP = Sprite.stretch("menu/fill_ep", 1, 10);
        public static final Sprite FILL_EVO = Sprite.stretch("menu/fill_evo", 1, 10);
        public static final Sprite FILL_GOLD = Sprite.stretch("menu/fill_gold", 1, 10);
        public static final Sprite FILL_HP = Sprite.stretch("menu/fill_hp", 1, 10);
        public static final Sprite FILL_MP = Sprite.stretch("menu/fill_mp", 1, 10);
        public static final Sprite FILL_SHP = Sprite.stretch("menu/fill_shp", 1, 10);
        public static final Sprite FILL_XP = Sprite.stretch("menu/fill_xp", 1, 10);
        public static final Sprite FLEURON = Sprite.stretch("menu/fleuron", 7, 7);
        /**
         * Each gem seat passes the size in its name plus 4: GEM_SEAT_12 passes 16, GEM_SEAT_6
         * passes 10 and GEM_SEAT_8 passes 12.
         */
        public static final Sprite GEM_SEAT_12 = Sprite.stretch("menu/gem_seat_12", 16, 16);
        public static final Sprite GEM_SEAT_6 = Sprite.stretch("menu/gem_seat_6", 10, 10);
        public static final Sprite GEM_SEAT_8 = Sprite.stretch("menu/gem_seat_8", 12, 12);
        /**
         * In each GEMS constant the first number is 16 times the second: 192 = 16 × 12, 96 = 16 ×
         * 6 and 128 = 16 × 8, so a new size in this set keeps that ratio.
         */
        public static final Sprite GEMS_12 = Sprite.stretch("menu/gems_12", 192, 12);
        public static final Sprite GEMS_6 = Sprite.stretch("menu/gems_6", 96, 6);
        public static final Sprite GEMS_8 = Sprite.stretch("menu/gems_8", 128, 8);
        /**
         * One of the few nine calls whose tail is not symmetric: 4,0,4,3 passes 0 in the fourth
         * position but 3 in the sixth.
         */
        public static final Sprite HEADER_BAND = Sprite.nine("menu/header_band", 64, 28, 4, 0, 4, 3);
        public static final Sprite HEADER_ORNAMENT = Sprite.stretch("menu/header_ornament", 12, 8);
        /**
         * The three hex node states pass the same 22 and 24, so the locked and ready art swap in
         * for the base without changing numbers.
         */
        public static final Sprite HEX_NODE = Sprite.stretch("menu/hex_node", 22, 24);
        public static final Sprite HEX_NODE_LOCKED = Sprite.stretch("menu/hex_node_locked", 22, 24);
        public static final Sprite HEX_NODE_READY = Sprite.stretch("menu/hex_node_ready", 22, 24);
        /**
         * The unsuffixed icon buttons pass 18 and 18, while the _14 and _16 variants pass the
         * number in their name twice; all share the 3,3,3,3 tail.
         */
        public static final Sprite ICON_BUTTON_HOVER = Sprite.nine("menu/icon_button_hover", 18, 18, 3, 3, 3, 3);
        public static final Sprite ICON_BUTTON_HOVER_14 = Sprite.nine("menu/icon_button_hover_14", 14, 14, 3, 3, 3, 3);
        public static final Sprite ICON_BUTTON_HOVER_16 = Sprite.nine("menu/icon_button_hover_16", 16, 16, 3, 3, 3, 3);
        public static final Sprite ICON_BUTTON_NORMAL = Sprite.nine("menu/icon_button_normal", 18, 18, 3, 3, 3, 3);
        public static final Sprite ICON_BUTTON_NORMAL_14 = Sprite.nine("menu/icon_button_normal_14", 14, 14, 3, 3, 3, 3);
        public static final Sprite ICON_BUTTON_NORMAL_16 = Sprite.nine("menu/icon_button_normal_16", 16, 16, 3, 3, 3, 3);
        /**
         * Passes 12 and 7 with a 2,0,2,0 tail, so the two non-zero tail values add to 4 of the 12.
         */
        public static final Sprite KEYCAP = Sprite.nine("menu/keycap", 12, 7, 2, 0, 2, 0);
        public static final Sprite KEYSTONE = Sprite.stretch("menu/keystone", 80, 30);
        public static final Sprite KEYSTONE_GLINT = Sprite.stretch("menu/keystone_glint", 12, 24);
        /**
         * The three row states share 32, 19 and a 3,2,3,2 tail, so hover and selected replace the
         * even-row art with identical numbers.
         */
        public static final Sprite LIST_ROW_EVEN = Sprite.nine("menu/list_row_even", 32, 19, 3, 2, 3, 2);
        public static final Sprite LIST_ROW_HOVER = Sprite.nine("menu/list_row_hover", 32, 19, 3, 2, 3, 2);
        public static final Sprite LIST_ROW_SELECTED = Sprite.nine("menu/list_row_selected", 32, 19, 3, 2, 3, 2);
        /**
         * Each tail value is 12, so opposite pairs add to 24, exactly half of the 48 passed for
         * both of the first two numbers.
         */
        public static final Sprite MODAL = Sprite.nine("menu/modal", 48, 48, 12, 12, 12, 12);
        /**
         * The three pills share 16, 7 and a 4,0,4,0 tail; the two 4s add to 8, half of 16.
         */
        public static final Sprite PILL_NEW = Sprite.nine("menu/pill_new", 16, 7, 4, 0, 4, 0);
        public static final Sprite PILL_READY = Sprite.nine("menu/pill_ready", 16, 7, 4, 0, 4, 0);
        public static final Sprite PILL_TRACKED = Sprite.nine("menu/pill_tracked", 16, 7, 4, 0, 4, 0);
        /**
         * Popover and TOOLTIP both pass 4 in every tail position but differ in the first two
         * numbers, 24 and 16.
         */
        public static final Sprite POPOVER = Sprite.nine("menu/popover", 24, 24, 4, 4, 4, 4);
        /**
         * The portrait ring and well both pass 48 and 48; the compact ring passes 16 and 16.
         */
        public static final Sprite PORTRAIT_RING = Sprite.stretch("menu/portrait_ring", 48, 48);
        public static final Sprite PORTRAIT_RING_COMPACT = Sprite.stretch("menu/portrait_ring_compact", 16, 16);
        public static final Sprite PORTRAIT_WELL = Sprite.stretch("menu/portrait_well", 48, 48);
        /**
         * The three preset button states pass 12 and 12 and differ only by path.
         */
        public static final Sprite PRESET_BTN_ACTIVE = Sprite.stretch("menu/preset_btn_active", 12, 12);
        public static final Sprite PRESET_BTN_EDITING = Sprite.stretch("menu/preset_btn_editing", 12, 12);
        public static final Sprite PRESET_BTN_NORMAL = Sprite.stretch("menu/preset_btn_normal", 12, 12);
        /**
         * The first number is 37 times the second in both menu emblem strips (1036 = 37 × 28, 2072
         * = 37 × 56) and also in Hud.RACE_EMBLEMS_16 (592 = 37 × 16), so all three must change
         * together to stay in that ratio.
         */
        public static final Sprite RACE_EMBLEMS_28 = Sprite.stretch("menu/race_emblems_28", 1036, 28);
        public static final Sprite RACE_EMBLEMS_56 = Sprite.stretch("menu/race_emblems_56", 2072, 56);
        /**
         * Standard rail tabs pass 22 and 22 and the survival ones 16 and 16; each set has the same
         * hover, normal and selected states.
         */
        public static final Sprite RAIL_TAB_HOVER = Sprite.stretch("menu/rail_tab_hover", 22, 22);
        public static final Sprite RAIL_TAB_NORMAL = Sprite.stretch("menu/rail_tab_normal", 22, 22);
        public static final Sprite RAIL_TAB_SELECTED = Sprite.stretch("menu/rail_tab_selected", 22, 22);
        public static final Sprite RAIL_TAB_SURVIVAL_HOVER = Sprite.stretch("menu/rail_tab_survival_hover", 16, 16);
        public static final Sprite RAIL_TAB_SURVIVAL_NORMAL = Sprite.stretch("menu/rail_tab_survival_normal", 16, 16);
        public static final Sprite RAIL_TAB_SURVIVAL_SELECTED = Sprite.stretch("menu/rail_tab_survival_selected", 16, 16);
        public static final Sprite RESULT_FRAME = Sprite.stretch("menu/result_frame", 26, 26);
        /**
         * These vertical rules use tile with 1 and 16, the transposed numbers of the horizontal
         * DIVIDER_RULE pair.
         */
        public static final Sprite RULE_V_DEEP = Sprite.tile("menu/rule_v_deep", 1, 16);
        public static final Sprite RULE_V_GOLDDIM = Sprite.tile("menu/rule_v_golddim", 1, 16);
        /**
         * Passes 7 in every tail position against 26, so opposite pairs add to 14 and leave 12.
         */
        public static final Sprite SAGE_BOX = Sprite.nine("menu/sage_box", 26, 26, 7, 7, 7, 7);
        public static final Sprite SAGE_GEM = Sprite.stretch("menu/sage_gem", 8, 8);
        public static final Sprite SAGE_HEADING = Sprite.nine("menu/sage_heading", 24, 9, 4, 0, 4, 0);
        /**
         * Passes 8,2,8,2 against 64 and 12: the 8s add to 16 of the 64, the 2s add to 4 of the 12.
         */
        public static final Sprite SAGE_STRIP = Sprite.nine("menu/sage_strip", 64, 12, 8, 2, 8, 2);
        /**
         * Every scrollbar constant passes 5 first; thumb states share 16 and a 1,3,1,3 tail, while
         * the track passes 32 and 1,1,1,1.
         */
        public static final Sprite SCROLL_GRIP = Sprite.stretch("menu/scroll_grip", 5, 6);
        public static final Sprite SCROLL_THUMB = Sprite.nine("menu/scroll_thumb", 5, 16, 1, 3, 1, 3);
        public static final Sprite SCROLL_THUMB_DRAG = Sprite.nine("menu/scroll_thumb_drag", 5, 16, 1, 3, 1, 3);
        public static final Sprite SCROLL_THUMB_HOVER = Sprite.nine("menu/scroll_thumb_hover", 5, 16, 1, 3, 1, 3);
        public static final Sprite SCROLL_TRACK = Sprite.nine("menu/scroll_track", 5, 32, 1, 1, 1, 1);
        /**
         * Slot frames pass 18 and 18 while the ghost constants below pass 16 and 16, two less on
         * each number.
         */
        public static final Sprite SLOT = Sprite.stretch("menu/slot", 18, 18);
        public static final Sprite SLOT_GHOST_BOOTS = Sprite.stretch("menu/slot_ghost_boots", 16, 16);
        public static final Sprite SLOT_GHOST_CHEST = Sprite.stretch("menu/slot_ghost_chest", 16, 16);
        public static final Sprite SLOT_GHOST_HELMET = Sprite.stretch("menu/slot_ghost_helmet", 16, 16);
        public static final Sprite SLOT_GHOST_LEGS = Sprite.stretch("menu/slot_ghost_legs", 16, 16);
        public static final Sprite SLOT_GHOST_OFFHAND = Sprite.stretch("menu/slot_ghost_offhand", 16, 16);
        public static final Sprite SLOT_HOVER = Sprite.stretch("menu/slot_hover", 18, 18);
        public static final Sprite SLOT_LOCKED = Sprite.stretch("menu/slot_locked", 18, 18);
        public static final Sprite SLOT_SELECTED = Sprite.stretch("menu/slot_selected", 18, 18);
        /**
         * Four backdrop sizes: 172 by 168, compact 120 by 110, survival 88 by 86 and tall 172 by
         * 228, where the tall one keeps the first number and raises the second.
         */
        public static final Sprite STAGE_BACKDROP = Sprite.stretch("menu/stage_backdrop", 172, 168);
        public static final Sprite STAGE_BACKDROP_COMPACT = Sprite.stretch("menu/stage_backdrop_compact", 120, 110);
        public static final Sprite STAGE_BACKDROP_SURVIVAL = Sprite.stretch("menu/stage_backdrop_survival", 88, 86);
        public static final Sprite STAGE_BACKDROP_TALL = Sprite.stretch("menu/stage_backdrop_tall", 172, 228);
        /**
         * The three pedestals pass 88 by 20, 60 by 14 and 44 by 10 for the base, compact and
         * survival sizes.
         */
        public static final Sprite STAGE_PEDESTAL = Sprite.stretch("menu/stage_pedestal", 88, 20);
        public static final Sprite STAGE_PEDESTAL_COMPACT = Sprite.stretch("menu/stage_pedestal_compact", 60, 14);
        public static final Sprite STAGE_PEDESTAL_SURVIVAL = Sprite.stretch("menu/stage_pedestal_survival", 44, 10);
        /**
         * Both subtab states share 64, 16 and the asymmetric 4,2,4,3 tail.
         */
        public static final Sprite SUBTAB_NORMAL = Sprite.nine("menu/subtab_normal", 64, 16, 4, 2, 4, 3);
        public static final Sprite SUBTAB_SELECTED = Sprite.nine("menu/subtab_selected", 64, 16, 4, 2, 4, 3);
        /**
         * Hover, normal and pressed tabs pass 20 as the second number, but TAB_SELECTED passes 26;
         * all four share 88 and the 6,2,6,6 tail.
         */
        public static final Sprite TAB_HOVER = Sprite.nine("menu/tab_hover", 88, 20, 6, 2, 6, 6);
        public static final Sprite TAB_NORMAL = Sprite.nine("menu/tab_normal", 88, 20, 6, 2, 6, 6);
        public static final Sprite TAB_PRESSED = Sprite.nine("menu/tab_pressed", 88, 20, 6, 2, 6, 6);
        public static final Sprite TAB_SELECTED = Sprite.nine("menu/tab_selected", 88, 26, 6, 2, 6, 6);
        /**
         * Focused and normal text fields share 32, 14 and 2,2,2,2, so focus changes only the path.
         */
        public static final Sprite TEXT_FIELD_FOCUSED = Sprite.nine("menu/text_field_focused", 32, 14, 2, 2, 2, 2);
        public static final Sprite TEXT_FIELD_NORMAL = Sprite.nine("menu/text_field_normal", 32, 14, 2, 2, 2, 2);
        /**
         * Every title strip passes 16 as its second number; the first is 202 for abilities,
         * character and evolution, 192 for prestige and 174 for quests and status.
         */
        public static final Sprite TITLE_ABILITIES = Sprite.stretch("menu/title_abilities", 202, 16);
        public static final Sprite TITLE_CHARACTER = Sprite.stretch("menu/title_character", 202, 16);
        public static final Sprite TITLE_EVOLUTION = Sprite.stretch("menu/title_evolution", 202, 16);
        public static final Sprite TITLE_PRESTIGE = Sprite.stretch("menu/title_prestige", 192, 16);
        public static final Sprite TITLE_QUESTS = Sprite.stretch("menu/title_quests", 174, 16);
        public static final Sprite TITLE_STATUS = Sprite.stretch("menu/title_status", 174, 16);
        /**
         * Each toggle state has a 54 by 16 form and a compact 46 by 14 form.
         */
        public static final Sprite TOGGLE_DISABLED = Sprite.stretch("menu/toggle_disabled", 54, 16);
        public static final Sprite TOGGLE_DISABLED_COMPACT = Sprite.stretch("menu/toggle_disabled_compact", 46, 14);
        public static final Sprite TOGGLE_OFF = Sprite.stretch("menu/toggle_off", 54, 16);
        public static final Sprite TOGGLE_OFF_COMPACT = Sprite.stretch("menu/toggle_off_compact", 46, 14);
        public static final Sprite TOGGLE_ON = Sprite.stretch("menu/toggle_on", 54, 16);
        public static final Sprite TOGGLE_ON_COMPACT = Sprite.stretch("menu/toggle_on_compact", 46, 14);
        public static final Sprite TOOLTIP = Sprite.nine("menu/tooltip", 16, 16, 4, 4, 4, 4);
        /**
         * The third and fifth arguments, 40 and 40, add to 80, leaving 176 of the 256 passed
         * first; the zeros in the fourth and sixth positions match the other zero-tail calls in
         * this group.
         */
        public static final Sprite VOICE_BANNER = Sprite.nine("menu/voice_banner", 256, 28, 40, 0, 40, 0);
        public static final Sprite VOICE_BANNER_GEM = Sprite.stretch("menu/voice_banner_gem", 16, 12);
        public static final Sprite WARN_STRIP = Sprite.nine("menu/warn_strip", 16, 11, 2, 2, 2, 2);
        /**
         * WELL passes 32, 32 and 3,3,3,3, while WELL_BAND passes 32, 14 and the asymmetric
         * 2,1,2,2.
         */
        public static final Sprite WELL = Sprite.nine("menu/well", 32, 32, 3, 3, 3, 3);
        public static final Sprite WELL_BAND = Sprite.nine("menu/well_band", 32, 14, 2, 1, 2, 2);
        /**
         * Each tail value is 26, so opposite pairs add to 52 of the 100; the shadow's 12s add to
         * 24 of its 32.
         */
        public static final Sprite WINDOW = Sprite.nine("menu/window", 100, 100, 26, 26, 26, 26);
        public static final Sprite WINDOW_SHADOW = Sprite.nine("menu/window_shadow", 32, 32, 12, 12, 12, 12);

        /**
         * Hand-kept list of every Menu constant, in declaration order so the two can be compared
         * top to bottom; a constant left out still works when named directly but never appears in
         * all(). It must stay below the fields: static initializers run top to bottom, and List.of
         * throws NullPointerException on a null element, which would fail class initialization.
         * The result is unmodifiable.
         */
        public static final List<Sprite> ALL = List.of(
            ACC_SOCKET, ACC_SOCKET_HOVER, ARCHIVES_CHEVRON, ARROW, ARROW_COMPACT, ARROW_READY, ARROW_SURVIVAL, BADGE_CLAIM, BADGE_COUNT, BADGE_EVO, BAR_FRAME, BOX_HAIRLINE_DEEP, BOX_HAIRLINE_GOLD300, BOX_HAIRLINE_GOLD700, BOX_HAIRLINE_GOLDDIM, BUTTON_DISABLED, BUTTON_DISABLED_H14, BUTTON_DISABLED_H16, BUTTON_DISABLED_H18, BUTTON_DISABLED_H22, BUTTON_DISABLED_H24, BUTTON_HOVER, BUTTON_HOVER_H14, BUTTON_HOVER_H16, BUTTON_HOVER_H18, BUTTON_HOVER_H22, BUTTON_HOVER_H24, BUTTON_NORMAL, BUTTON_NORMAL_H14, BUTTON_NORMAL_H16, BUTTON_NORMAL_H18, BUTTON_NORMAL_H22, BUTTON_NORMAL_H24, BUTTON_PRESSED, BUTTON_PRESSED_H14, BUTTON_PRESSED_H16, BUTTON_PRESSED_H18, BUTTON_PRESSED_H22, BUTTON_PRESSED_H24, BUTTON_PRIMARY_DISABLED, BUTTON_PRIMARY_DISABLED_H14, BUTTON_PRIMARY_DISABLED_H16, BUTTON_PRIMARY_DISABLED_H18, BUTTON_PRIMARY_DISABLED_H22, BUTTON_PRIMARY_DISABLED_H24, BUTTON_PRIMARY_HOVER, BUTTON_PRIMARY_HOVER_H14, BUTTON_PRIMARY_HOVER_H16, BUTTON_PRIMARY_HOVER_H18, BUTTON_PRIMARY_HOVER_H22, BUTTON_PRIMARY_HOVER_H24, BUTTON_PRIMARY_NORMAL, BUTTON_PRIMARY_NORMAL_H14, BUTTON_PRIMARY_NORMAL_H16, BUTTON_PRIMARY_NORMAL_H18, BUTTON_PRIMARY_NORMAL_H22, BUTTON_PRIMARY_NORMAL_H24, BUTTON_SELECTED, BUTTON_SELECTED_H14, BUTTON_SELECTED_H16, BUTTON_SELECTED_H18, BUTTON_SELECTED_H22, BUTTON_SELECTED_H24, BUTTON_SHIMMER, CHIP_HOVER, CHIP_NORMAL, CHIP_SELECTED, CLOSE_BUTTON, CLOSE_BUTTON_COMPACT, CLOSE_BUTTON_HOVER, CLOSE_BUTTON_SURVIVAL, CONTAINER_CORNER, CONTAINER_PILLAR, CONTAINER_PILLAR_CAP, CONTAINER_TITLEPLATE, CROWN_PIP, DIVIDER, DIVIDER_RULE, DIVIDER_RULE_SAGE, EFFECT_CHIP, EFFECT_CHIP_HARMFUL, EMBLEM_RING_28, EVO_SEAL, FILL_AP, FILL_EP, FILL_EVO, FILL_GOLD, FILL_HP, FILL_MP, FILL_SHP, FILL_XP, FLEURON, GEM_SEAT_12, GEM_SEAT_6, GEM_SEAT_8, GEMS_12, GEMS_6, GEMS_8, HEADER_BAND, HEADER_ORNAMENT, HEX_NODE, HEX_NODE_LOCKED, HEX_NODE_READY, ICON_BUTTON_HOVER, ICON_BUTTON_HOVER_14, ICON_BUTTON_HOVER_16, ICON_BUTTON_NORMAL, ICON_BUTTON_NORMAL_14, ICON_BUTTON_NORMAL_16, KEYCAP, KEYSTONE, KEYSTONE_GLINT, LIST_ROW_EVEN, LIST_ROW_HOVER, LIST_ROW_SELECTED, MODAL, PILL_NEW, PILL_READY, PILL_TRACKED, POPOVER, PORTRAIT_RING, PORTRAIT_RING_COMPACT, PORTRAIT_WELL, PRESET_BTN_ACTIVE, PRESET_BTN_EDITING, PRESET_BTN_NORMAL, RACE_EMBLEMS_28, RACE_EMBLEMS_56, RAIL_TAB_HOVER, RAIL_TAB_NORMAL, RAIL_TAB_SELECTED, RAIL_TAB_SURVIVAL_HOVER, RAIL_TAB_SURVIVAL_NORMAL, RAIL_TAB_SURVIVAL_SELECTED, RESULT_FRAME, RULE_V_DEEP, RULE_V_GOLDDIM, SAGE_BOX, SAGE_GEM, SAGE_HEADING, SAGE_STRIP, SCROLL_GRIP, SCROLL_THUMB, SCROLL_THUMB_DRAG, SCROLL_THUMB_HOVER, SCROLL_TRACK, SLOT, SLOT_GHOST_BOOTS, SLOT_GHOST_CHEST, SLOT_GHOST_HELMET, SLOT_GHOST_LEGS, SLOT_GHOST_OFFHAND, SLOT_HOVER, SLOT_LOCKED, SLOT_SELECTED, STAGE_BACKDROP, STAGE_BACKDROP_COMPACT, STAGE_BACKDROP_SURVIVAL, STAGE_BACKDROP_TALL, STAGE_PEDESTAL, STAGE_PEDESTAL_COMPACT, STAGE_PEDESTAL_SURVIVAL, SUBTAB_NORMAL, SUBTAB_SELECTED, TAB_HOVER, TAB_NORMAL, TAB_PRESSED, TAB_SELECTED, TEXT_FIELD_FOCUSED, TEXT_FIELD_NORMAL, TITLE_ABILITIES, TITLE_CHARACTER, TITLE_EVOLUTION, TITLE_PRESTIGE, TITLE_QUESTS, TITLE_STATUS, TOGGLE_DISABLED, TOGGLE_DISABLED_COMPACT, TOGGLE_OFF, TOGGLE_OFF_COMPACT, TOGGLE_ON, TOGGLE_ON_COMPACT, TOOLTIP, VOICE_BANNER, VOICE_BANNER_GEM, WARN_STRIP, WELL, WELL_BAND, WINDOW, WINDOW_SHADOW);
    }

    /**
     * Holds the menu icon art under "menu/icons/", kept apart from Menu so it has its own ALL
     * list.
     */
    public static final class Icon {
        /**
         * Private constructor, as in the other holders, so the class is used only through its
         * static fields.
         */
        private Icon() {}

        /**
         * Each icon here passes 16 and 16 to stretch, so icons differ only by path.
         */
        public static final Sprite AMULET = Sprite.stretch("menu/icons/amulet", 16, 16);
        public static final Sprite BACK = Sprite.stretch("menu/icons/back", 16, 16);
        public static final Sprite BACKPACK = Sprite.stretch("menu/icons/backpack", 16, 16);
        public static final Sprite BELT = Sprite.stretch("menu/icons/belt", 16, 16);
        public static final Sprite BOOK = Sprite.stretch("menu/icons/book", 16, 16);
        public static final Sprite CHECK = Sprite.stretch("menu/icons/check", 16, 16);
        public static final Sprite CHEVRON_DOWN = Sprite.stretch("menu/icons/chevron_down", 16, 16);
        public static final Sprite CLOCK = Sprite.stretch("menu/icons/clock", 16, 16);
        public static final Sprite CLOSE = Sprite.stretch("menu/icons/close", 16, 16);
        public static final Sprite CODEX = Sprite.stretch("menu/icons/codex", 16, 16);
        public static final Sprite CROWN = Sprite.stretch("menu/icons/crown", 16, 16);
        public static final Sprite EVOLVE = Sprite.stretch("menu/icons/evolve", 16, 16);
        public static final Sprite EYE = Sprite.stretch("menu/icons/eye", 16, 16);
        public static final Sprite FLAG = Sprite.stretch("menu/icons/flag", 16, 16);
        public static final Sprite FUNNEL = Sprite.stretch("menu/icons/funnel", 16, 16);
        public static final Sprite HELM = Sprite.stretch("menu/icons/helm", 16, 16);
        public static final Sprite HOURGLASS = Sprite.stretch("menu/icons/hourglass", 16, 16);
        public static final Sprite LOCK = Sprite.stretch("menu/icons/lock", 16, 16);
        public static final Sprite MAP = Sprite.stretch("menu/icons/map", 16, 16);
        public static final Sprite PIN = Sprite.stretch("menu/icons/pin", 16, 16);
        public static final Sprite PLUS = Sprite.stretch("menu/icons/plus", 16, 16);
        public static final Sprite PRESTIGE = Sprite.stretch("menu/icons/prestige", 16, 16);
        public static final Sprite QUEST = Sprite.stretch("menu/icons/quest", 16, 16);
        public static final Sprite RING = Sprite.stretch("menu/icons/ring", 16, 16);
        public static final Sprite SCROLL = Sprite.stretch("menu/icons/scroll", 16, 16);
        public static final Sprite SEARCH = Sprite.stretch("menu/icons/search", 16, 16);
        public static final Sprite SORT = Sprite.stretch("menu/icons/sort", 16, 16);
        public static final Sprite STAR = Sprite.stretch("menu/icons/star", 16, 16);
        public static final Sprite TREE = Sprite.stretch("menu/icons/tree", 16, 16);
        public static final Sprite UNLOCK = Sprite.stretch("menu/icons/unlock", 16, 16);

        /**
         * Lists each icon in declaration order; like Menu.ALL it must follow the fields, since
         * earlier placement would pass nulls to List.of during class initialization.
         */
        public static final List<Sprite> ALL = List.of(
            AMULET, BACK, BACKPACK, BELT, BOOK, CHECK, CHEVRON_DOWN, CLOCK, CLOSE, CODEX, CROWN, EVOLVE, EYE, FLAG, FUNNEL, HELM, HOURGLASS, LOCK, MAP, PIN, PLUS, PRESTIGE, QUEST, RING, SCROLL, SEARCH, SORT, STAR, TREE, UNLOCK);
    }

    /**
     * Holds the HUD art, with every path starting with "hud/"; many constants come in base, _SM
     * and _XS forms that pass smaller numbers.
     */
    public static final class Hud {
        /**
         * Private constructor; the holder is reached only through its static fields.
         */
        private Hud() {}

        /**
         * The lower plate passes 31 instead of 34 and a 2,2,2,0 tail instead of 2,3,2,1, so the
         * two are not interchangeable numerically.
         */
        public static final Sprite ACTION_PLATE = Sprite.nine("hud/action_plate", 64, 34, 2, 3, 2, 1);
        public static final Sprite ACTION_PLATE_LOWER = Sprite.nine("hud/action_plate_lower", 64, 31, 2, 2, 2, 0);
        public static final Sprite ARCH_GEM = Sprite.stretch("hud/arch_gem", 5, 5);
        public static final Sprite ARCH_GEM_EVO = Sprite.stretch("hud/arch_gem_evo", 5, 5);
        public static final Sprite ATTACK_INDICATOR_BG = Sprite.stretch("hud/attack_indicator_bg", 18, 18);
        public static final Sprite ATTACK_INDICATOR_FILL = Sprite.stretch("hud/attack_indicator_fill", 14, 14);
        public static final Sprite ATTACK_INDICATOR_GLYPH = Sprite.stretch("hud/attack_indicator_glyph", 18, 18);
        /**
         * Each chip constant passes 9 and 9 to stretch, so new chips in this set follow the same
         * numbers.
         */
        public static final Sprite CHIP_ABSORB = Sprite.stretch("hud/chip_absorb", 9, 9);
        public static final Sprite CHIP_AIR = Sprite.stretch("hud/chip_air", 9, 9);
        public static final Sprite CHIP_AIR_BURST = Sprite.stretch("hud/chip_air_burst", 9, 9);
        public static final Sprite CHIP_ARMOR = Sprite.stretch("hud/chip_armor", 9, 9);
        public static final Sprite CHIP_BARRIER = Sprite.stretch("hud/chip_barrier", 9, 9);
        public static final Sprite CHIP_BLOOD = Sprite.stretch("hud/chip_blood", 9, 9);
        public static final Sprite CHIP_FOOD = Sprite.stretch("hud/chip_food", 9, 9);
        public static final Sprite CHIP_FOOD_HUNGER = Sprite.stretch("hud/chip_food_hunger", 9, 9);
        public static final Sprite CHIP_MOUNT = Sprite.stretch("hud/chip_mount", 9, 9);
        public static final Sprite CHIP_NIHILITY = Sprite.stretch("hud/chip_nihility", 9, 9);
        public static final Sprite CHIP_SOUL = Sprite.stretch("hud/chip_soul", 9, 9);
        public static final Sprite CHIP_SPIRITRON = Sprite.stretch("hud/chip_spiritron", 9, 9);
        /**
         * The deep plate passes 32 and 28, the XS form 32 and 26, both with 3,3,3,3.
         */
        public static final Sprite DEEP_PLATE = Sprite.nine("hud/deep_plate", 32, 28, 3, 3, 3, 3);
        public static final Sprite DEEP_PLATE_XS = Sprite.nine("hud/deep_plate_xs", 32, 26, 3, 3, 3, 3);
        public static final Sprite GLYPH_LOCK = Sprite.stretch("hud/glyph_lock", 7, 8);
        public static final Sprite GLYPH_NOMP = Sprite.stretch("hud/glyph_nomp", 5, 7);
        /**
         * The hotbar's first number, 182, is the same first number that XP_TICKS passes, so those
         * two stay aligned if one changes.
         */
        public static final Sprite HOTBAR = Sprite.stretch("hud/hotbar", 182, 22);
        public static final Sprite HOTBAR_SELECTION = Sprite.stretch("hud/hotbar_selection", 24, 26);
        /**
         * Jump fills pass 1 and 3 to stretch, the same as XP_FILL.
         */
        public static final Sprite JUMP_FILL = Sprite.stretch("hud/jump_fill", 1, 3);
        public static final Sprite JUMP_FILL_FULL = Sprite.stretch("hud/jump_fill_full", 1, 3);
        public static final Sprite KEYSTONE_ARCH = Sprite.stretch("hud/keystone_arch", 44, 10);
        /**
         * Both ledger constants and MINIMAP_PILL use nine with a 3,3,3,3 tail; LEDGER_HEADER
         * passes 16 and 10, the other two 16 and 16.
         */
        public static final Sprite LEDGER_HEADER = Sprite.nine("hud/ledger_header", 16, 10, 3, 3, 3, 3);
        public static final Sprite LEVEL_LOZENGE = Sprite.stretch("hud/level_lozenge", 24, 12);
        public static final Sprite LEVEL_LOZENGE_XS = Sprite.stretch("hud/level_lozenge_xs", 20, 9);
        public static final Sprite MINIMAP_NORTH = Sprite.stretch("hud/minimap_north", 8, 9);
        public static final Sprite MINIMAP_PILL = Sprite.nine("hud/minimap_pill", 16, 16, 3, 3, 3, 3);
        public static final Sprite MODE_BADGE = Sprite.stretch("hud/mode_badge", 7, 7);
        public static final Sprite MODE_LEDGER = Sprite.nine("hud/mode_ledger", 16, 16, 3, 3, 3, 3);
        public static final Sprite OFFHAND_SOCKET = Sprite.stretch("hud/offhand_socket", 22, 22);
        public static final Sprite ORB_BUBBLE = Sprite.stretch("hud/orb_bubble", 3, 3);
        public static final Sprite ORB_CROWN = Sprite.stretch("hud/orb_crown", 22, 12);
        public static final Sprite ORB_CROWN_LIT = Sprite.stretch("hud/orb_crown_lit", 22, 12);
        /**
         * Orb parts scale together: glass passes 52, 38 and 26, housings 84, 60 and 40, and
         * shadows 100, 72 and 52 for the base, _SM and _XS forms.
         */
        public static final Sprite ORB_GLASS = Sprite.stretch("hud/orb_glass", 52, 52);
        public static final Sprite ORB_GLASS_SM = Sprite.stretch("hud/orb_glass_sm", 38, 38);
        public static final Sprite ORB_GLASS_XS = Sprite.stretch("hud/orb_glass_xs", 26, 26);
        public static final Sprite ORB_HOUSING = Sprite.stretch("hud/orb_housing", 84, 84);
        /**
         * Each hardcore housing passes the same numbers as its plain counterpart;
         * ORB_HOUSING_S_HARDCORE passes 60 and 60, matching ORB_HOUSING_SM.
         */
        public static final Sprite ORB_HOUSING_HARDCORE = Sprite.stretch("hud/orb_housing_hardcore", 84, 84);
        public static final Sprite ORB_HOUSING_S_HARDCORE = Sprite.stretch("hud/orb_housing_s_hardcore", 60, 60);
        public static final Sprite ORB_HOUSING_SM = Sprite.stretch("hud/orb_housing_sm", 60, 60);
        public static final Sprite ORB_HOUSING_XS = Sprite.stretch("hud/orb_housing_xs", 40, 40);
        public static final Sprite ORB_HOUSING_XS_HARDCORE = Sprite.stretch("hud/orb_housing_xs_hardcore", 40, 40);
        /**
         * The low pulse passes 92 and 92, between the 84 of the largest housing and the 100 of the
         * largest shadow.
         */
        public static final Sprite ORB_LOW_PULSE = Sprite.stretch("hud/orb_low_pulse", 92, 92);
        public static final Sprite ORB_SHADOW = Sprite.stretch("hud/orb_shadow", 100, 100);
        public static final Sprite ORB_SHADOW_SM = Sprite.stretch("hud/orb_shadow_sm", 72, 72);
        public static final Sprite ORB_SHADOW_XS = Sprite.stretch("hud/orb_shadow_xs", 52, 52);
        /**
         * Medallion passes 22 and 22, the XS form 20 and 20; the toast below uses nine with a
         * 4,0,4,0 tail.
         */
        public static final Sprite PRESET_MEDALLION = Sprite.stretch("hud/preset_medallion", 22, 22);
        public static final Sprite PRESET_MEDALLION_XS = Sprite.stretch("hud/preset_medallion_xs", 20, 20);
        public static final Sprite PRESET_TOAST = Sprite.nine("hud/preset_toast", 16, 22, 4, 0, 4, 0);
        /**
         * The first number is 37 times the second (592 = 37 × 16), the same ratio as Menu's
         * RACE_EMBLEMS_28 and RACE_EMBLEMS_56; the HUE variant passes identical numbers.
         */
        public static final Sprite RACE_EMBLEMS_16 = Sprite.stretch("hud/race_emblems_16", 592, 16);
        public static final Sprite RACE_EMBLEMS_16_HUE = Sprite.stretch("hud/race_emblems_16_hue", 592, 16);
        public static final Sprite ROUND_SOCKET = Sprite.stretch("hud/round_socket", 22, 22);
        public static final Sprite ROUND_SOCKET_SM = Sprite.stretch("hud/round_socket_sm", 18, 18);
        /**
         * Shimmers keep 12 as the first number while the second drops from 10 to 8 to 6 for the
         * base, _SM and _XS forms.
         */
        public static final Sprite SHIMMER = Sprite.stretch("hud/shimmer", 12, 10);
        public static final Sprite SHIMMER_SM = Sprite.stretch("hud/shimmer_sm", 12, 8);
        public static final Sprite SHIMMER_XS = Sprite.stretch("hud/shimmer_xs", 12, 6);
        public static final Sprite SIGIL_DODGE = Sprite.stretch("hud/sigil_dodge", 16, 16);
        public static final Sprite SKILL_DROP = Sprite.stretch("hud/skill_drop", 18, 18);
        /**
         * Both skill glows pass 34 and 34, and the ready ring passes 30 and 30.
         */
        public static final Sprite SKILL_GLOW_AWAITING = Sprite.stretch("hud/skill_glow_awaiting", 34, 34);
        public static final Sprite SKILL_GLOW_TOGGLE = Sprite.stretch("hud/skill_glow_toggle", 34, 34);
        public static final Sprite SKILL_PENDING = Sprite.stretch("hud/skill_pending", 16, 2);
        public static final Sprite SKILL_READY_RING = Sprite.stretch("hud/skill_ready_ring", 30, 30);
        public static final Sprite SKILL_RUN_LIGHT = Sprite.stretch("hud/skill_run_light", 6, 1);
        /**
         * Most skill slot states pass 22 and 22, the deep and XS forms 20 and 20 and the empty one
         * 16 and 16, so states of one size can be swapped without changing numbers.
         */
        public static final Sprite SKILL_SLOT = Sprite.stretch("hud/skill_slot", 22, 22);
        public static final Sprite SKILL_SLOT_ACTIVE = Sprite.stretch("hud/skill_slot_active", 22, 22);
        public static final Sprite SKILL_SLOT_DEEP = Sprite.stretch("hud/skill_slot_deep", 20, 20);
        public static final Sprite SKILL_SLOT_EMPTY = Sprite.stretch("hud/skill_slot_empty", 16, 16);
        public static final Sprite SKILL_SLOT_HOVER = Sprite.stretch("hud/skill_slot_hover", 22, 22);
        public static final Sprite SKILL_SLOT_INVALID = Sprite.stretch("hud/skill_slot_invalid", 22, 22);
        public static final Sprite SKILL_SLOT_LOCKED = Sprite.stretch("hud/skill_slot_locked", 22, 22);
        public static final Sprite SKILL_SLOT_TOGGLED = Sprite.stretch("hud/skill_slot_toggled", 22, 22);
        public static final Sprite SKILL_SLOT_XS = Sprite.stretch("hud/skill_slot_xs", 20, 20);
        public static final Sprite SKILL_SLOT_XS_ACTIVE = Sprite.stretch("hud/skill_slot_xs_active", 20, 20);
        public static final Sprite SKILL_TOGGLE_PIP = Sprite.stretch("hud/skill_toggle_pip", 5, 5);
        public static final Sprite SKILL_WELL = Sprite.stretch("hud/skill_well", 16, 16);
        /**
         * Tube bodies pass 32, 12 with 6,2,6,2; 32, 10 with 5,2,5,2; and 24, 8 with 4,2,4,2 for
         * the base, _SM and _XS. The glass versions use the same numbers but with zero in the
         * fourth and sixth positions.
         */
        public static final Sprite TUBE = Sprite.nine("hud/tube", 32, 12, 6, 2, 6, 2);
        /**
         * Each cap colour comes in three forms passing 16, 12 and 10 for the base, _SM and _XS.
         */
        public static final Sprite TUBE_CAP_GLINT = Sprite.stretch("hud/tube_cap_glint", 16, 16);
        public static final Sprite TUBE_CAP_GLINT_SM = Sprite.stretch("hud/tube_cap_glint_sm", 12, 12);
        public static final Sprite TUBE_CAP_GLINT_XS = Sprite.stretch("hud/tube_cap_glint_xs", 10, 10);
        public static final Sprite TUBE_CAP_SAPPHIRE = Sprite.stretch("hud/tube_cap_sapphire", 16, 16);
        public static final Sprite TUBE_CAP_SAPPHIRE_SM = Sprite.stretch("hud/tube_cap_sapphire_sm", 12, 12);
        public static final Sprite TUBE_CAP_SAPPHIRE_XS = Sprite.stretch("hud/tube_cap_sapphire_xs", 10, 10);
        public static final Sprite TUBE_CAP_TOPAZ = Sprite.stretch("hud/tube_cap_topaz", 16, 16);
        public static final Sprite TUBE_CAP_TOPAZ_SM = Sprite.stretch("hud/tube_cap_topaz_sm", 12, 12);
        public static final Sprite TUBE_CAP_TOPAZ_XS = Sprite.stretch("hud/tube_cap_topaz_xs", 10, 10);
        /**
         * Collars pass 10 by 32, 7 by 26 and 6 by 20 for the three forms.
         */
        public static final Sprite TUBE_COLLAR = Sprite.stretch("hud/tube_collar", 10, 32);
        public static final Sprite TUBE_COLLAR_SM = Sprite.stretch("hud/tube_collar_sm", 7, 26);
        public static final Sprite TUBE_COLLAR_XS = Sprite.stretch("hud/tube_collar_xs", 6, 20);
        public static final Sprite TUBE_GLASS = Sprite.nine("hud/tube_glass", 32, 12, 6, 0, 6, 0);
        public static final Sprite TUBE_GLASS_SM = Sprite.nine("hud/tube_glass_sm", 32, 10, 5, 0, 5, 0);
        public static final Sprite TUBE_GLASS_XS = Sprite.nine("hud/tube_glass_xs", 24, 8, 4, 0, 4, 0);
        /**
         * The rail tails are asymmetric, 4,2,12,2, in all three sizes; only the second number
         * changes, 34, 28 and 23.
         */
        public static final Sprite TUBE_RAIL = Sprite.nine("hud/tube_rail", 64, 34, 4, 2, 12, 2);
        public static final Sprite TUBE_RAIL_SM = Sprite.nine("hud/tube_rail_sm", 64, 28, 4, 2, 12, 2);
        public static final Sprite TUBE_RAIL_XS = Sprite.nine("hud/tube_rail_xs", 64, 23, 4, 2, 12, 2);
        public static final Sprite TUBE_SM = Sprite.nine("hud/tube_sm", 32, 10, 5, 2, 5, 2);
        public static final Sprite TUBE_XS = Sprite.nine("hud/tube_xs", 24, 8, 4, 2, 4, 2);
        /**
         * All three wing sockets pass 44 and 42; the closed right socket swaps in for the open one
         * with the same numbers.
         */
        public static final Sprite WING_SOCKET_L = Sprite.stretch("hud/wing_socket_l", 44, 42);
        public static final Sprite WING_SOCKET_R = Sprite.stretch("hud/wing_socket_r", 44, 42);
        public static final Sprite WING_SOCKET_R_CLOSED = Sprite.stretch("hud/wing_socket_r_closed", 44, 42);
        public static final Sprite XP_FILL = Sprite.stretch("hud/xp_fill", 1, 3);
        /**
         * The XP frame uses nine with 32, 5 and a 1,1,1,1 tail, while the fill and ticks use
         * stretch.
         */
        public static final Sprite XP_FRAME = Sprite.nine("hud/xp_frame", 32, 5, 1, 1, 1, 1);
        public static final Sprite XP_TICKS = Sprite.stretch("hud/xp_ticks", 182, 3);

        /**
         * Lists each HUD constant in declaration order; it must stay after the fields for the same
         * initialization reason as Menu.ALL, and a constant left out never reaches all().
         */
        public static final List<Sprite> ALL = List.of(
            ACTION_PLATE, ACTION_PLATE_LOWER, ARCH_GEM, ARCH_GEM_EVO, ATTACK_INDICATOR_BG, ATTACK_INDICATOR_FILL, ATTACK_INDICATOR_GLYPH, CHIP_ABSORB, CHIP_AIR, CHIP_AIR_BURST, CHIP_ARMOR, CHIP_BARRIER, CHIP_BLOOD, CHIP_FOOD, CHIP_FOOD_HUNGER, CHIP_MOUNT, CHIP_NIHILITY, CHIP_SOUL, CHIP_SPIRITRON, DEEP_PLATE, DEEP_PLATE_XS, GLYPH_LOCK, GLYPH_NOMP, HOTBAR, HOTBAR_SELECTION, JUMP_FILL, JUMP_FILL_FULL, KEYSTONE_ARCH, LEDGER_HEADER, LEVEL_LOZENGE, LEVEL_LOZENGE_XS, MINIMAP_NORTH, MINIMAP_PILL, MODE_BADGE, MODE_LEDGER, OFFHAND_SOCKET, ORB_BUBBLE, ORB_CROWN, ORB_CROWN_LIT, ORB_GLASS, ORB_GLASS_SM, ORB_GLASS_XS, ORB_HOUSING, ORB_HOUSING_HARDCORE, ORB_HOUSING_S_HARDCORE, ORB_HOUSING_SM, ORB_HOUSING_XS, ORB_HOUSING_XS_HARDCORE, ORB_LOW_PULSE, ORB_SHADOW, ORB_SHADOW_SM, ORB_SHADOW_XS, PRESET_MEDALLION, PRESET_MEDALLION_XS, PRESET_TOAST, RACE_EMBLEMS_16, RACE_EMBLEMS_16_HUE, ROUND_SOCKET, ROUND_SOCKET_SM, SHIMMER, SHIMMER_SM, SHIMMER_XS, SIGIL_DODGE, SKILL_DROP, SKILL_GLOW_AWAITING, SKILL_GLOW_TOGGLE, SKILL_PENDING, SKILL_READY_RING, SKILL_RUN_LIGHT, SKILL_SLOT, SKILL_SLOT_ACTIVE, SKILL_SLOT_DEEP, SKILL_SLOT_EMPTY, SKILL_SLOT_HOVER, SKILL_SLOT_INVALID, SKILL_SLOT_LOCKED, SKILL_SLOT_TOGGLED, SKILL_SLOT_XS, SKILL_SLOT_XS_ACTIVE, SKILL_TOGGLE_PIP, SKILL_WELL, TUBE, TUBE_CAP_GLINT, TUBE_CAP_GLINT_SM, TUBE_CAP_GLINT_XS, TUBE_CAP_SAPPHIRE, TUBE_CAP_SAPPHIRE_SM, TUBE_CAP_SAPPHIRE_XS, TUBE_CAP_TOPAZ, TUBE_CAP_TOPAZ_SM, TUBE_CAP_TOPAZ_XS, TUBE_COLLAR, TUBE_COLLAR_SM, TUBE_COLLAR_XS, TUBE_GLASS, TUBE_GLASS_SM, TUBE_GLASS_XS, TUBE_RAIL, TUBE_RAIL_SM, TUBE_RAIL_XS, TUBE_SM, TUBE_XS, WING_SOCKET_L, WING_SOCKET_R, WING_SOCKET_R_CLOSED, XP_FILL, XP_FRAME, XP_TICKS);
    }

    /**
     * Holds textures built with the SmoothTex constructor from a full "textures/gui/" PNG path
     * instead of through a Sprite factory; these are not part of all().
     */
    public static final class Smooth {
        /**
         * Private constructor; only the static fields are used.
         */
        private Smooth() {}

        /**
         * Each glow passes 64, 64, 32, 32, where the last two numbers are half of the first two.
         */
        public static final SmoothTex GLOW_AZURE = new SmoothTex("textures/gui/glow_azure.png", 64, 64, 32, 32);
        public static final SmoothTex GLOW_CYAN = new SmoothTex("textures/gui/glow_cyan.png", 64, 64, 32, 32);
        public static final SmoothTex GLOW_GOLD = new SmoothTex("textures/gui/glow_gold.png", 64, 64, 32, 32);
        public static final SmoothTex GLOW_RED = new SmoothTex("textures/gui/glow_red.png", 64, 64, 32, 32);
        public static final SmoothTex GLOW_VIOLET = new SmoothTex("textures/gui/glow_violet.png", 64, 64, 32, 32);
        /**
         * Unlike the glows, the last pair here is not half the first: 92 of 256 for the hexagram
         * and 42 of 128 for the circle.
         */
        public static final SmoothTex HEXAGRAM = new SmoothTex("textures/gui/hexagram.png", 256, 256, 92, 92);
        public static final SmoothTex TRANSMUTE_CIRCLE = new SmoothTex("textures/gui/transmute_circle.png", 128, 128, 42, 42);
        /**
         * The only SmoothTex whose last two numbers equal its first two, 128 and 72 in both pairs.
         */
        public static final SmoothTex VIGNETTE = new SmoothTex("textures/gui/vignette.png", 128, 72, 128, 72);

        /**
         * Typed List<SmoothTex>, so it cannot be merged into the List<Sprite> that all() returns;
         * callers that need smooth textures read this list directly.
         */
        public static final List<SmoothTex> ALL = List.of(
            GLOW_AZURE, GLOW_CYAN, GLOW_GOLD, GLOW_RED, GLOW_VIOLET, HEXAGRAM, TRANSMUTE_CIRCLE, VIGNETTE);
    }

    /**
     * Gathers every Sprite from the three Sprite groups into one list; SmoothTex constants are
     * excluded because they are a different type.
     */
    public static List<Sprite> all() {
        // Copying into a new ArrayList gives the caller a modifiable list, whereas Menu.ALL from
        // List.of rejects changes; this first read also initializes Menu if it has not been used
        // yet.
        ArrayList<Sprite> list = new ArrayList<>(Menu.ALL);
        // Appending in this fixed order puts Menu entries first, then Icon, then Hud, so index 0
        // is Menu.ACC_SOCKET; no duplicate check is made across groups.
        list.addAll(Icon.ALL);
        list.addAll(Hud.ALL);
        // A new list is built on every call, so callers that need it often should keep the result
        // rather than call again.
        return list;
    }
}
