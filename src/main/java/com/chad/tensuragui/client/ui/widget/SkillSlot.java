package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Paints one skill slot — frame, icon, state overlays, cooldown, badges and
 *  key — from a {@link Look}. The `bare` option leaves out the frame and
 *  well for callers that draw their own. */
public final class SkillSlot {

    private SkillSlot() {}

    /** The independent visual states of a slot; several may be set at once. */
    public enum Flag { PRESSED, TOGGLED, AWAITING, HOVER, NO_ENERGY, LOCKED, DROP_TARGET, INVALID, PENDING, SELECTED }

    /** The whole look of one slot — a plain, field-filled value the caller
     *  mutates in place between paints. [#clear()] resets; [#flag] sets or
     *  clears one state. */
    public static final class Look {
        /** The icon, or null for an empty slot. */
        @Nullable public ResourceLocation icon;
        /** The icon texture's side in pixels. */
        public int iconTexSize = 32;
        public String key = "";
        /**
         * Flags are independent; paint picks a single frame from them by a fixed priority.
         */
        public final Set<Flag> flags = EnumSet.noneOf(Flag.class);
        /** 0..1 radial cooldown; painter's wedge. */
        public float cooldown;
        /** Seconds of cooldown remaining, for the numeral. */
        public double cooldownSeconds;
        /** Skill modes: > 1 shows the mode badge; [mode] is clamped to
         *  1..9 by the painter. */
        public int modes;
        public int mode;
        /** Mastery 0..1 for the progress sliver; negative = none. */
        public float mastery = -1f;
        /** Learning masteries use the EVO ramp, others the MP ramp. */
        public boolean learning;
        /** Casting charge 0..1; negative = none. */
        public float charge = -1f;
        /** Millis at which the slot became ready — [Long#MIN_VALUE] off. */
        public long readyAt = Long.MIN_VALUE;
        /** Millis at which the slot flashed invalid — shakes the slot. */
        public long invalidAt = Long.MIN_VALUE;
        /** Compact frame: 20 px instead of 22. */
        public boolean xs;
        /** The deep frame style, also 20 px. */
        public boolean deep;
        /** Skip the frame, well and empty-slot sprite — the caller draws them. */
        public boolean bare;
        /** Icon opacity, baked into the icon's tint colour. */
        public float iconAlpha = 1f;

        /** Reset the look to the idle default. */
        public Look clear() {
            // readyAt and invalidAt survive a clear so a running ready ring or shake is not cut
            // short when the slot is reset.
            icon = null; key = ""; flags.clear(); cooldown = 0f; cooldownSeconds = 0;
            modes = 0; mode = 0; mastery = -1f; learning = false; charge = -1f;
            // readyAt and invalidAt are left as they are.
            xs = false; deep = false; iconAlpha = 1f;
            return this;
        }

        /** Set or clear one independent visual state. */
        public Look flag(Flag flag, boolean on) {
            if (on) flags.add(flag); else flags.remove(flag);
            return this;
        }

        public boolean has(Flag flag) { return flags.contains(flag); }
    }

    /** The slot's square size for a look's frame selection. */
    public static int size(Look look) {
        return (look.deep || look.xs) ? 20 : 22;
    }

    /** Paint one slot whose square top-left is `(x, y)`. */
    public static void paint(GuiGraphics g, int x, int y, Look look) {
        int size = size(look);
        int inset = size >= 22 ? 3 : 2;
        // A missing texture is treated like no icon, so the empty sprite shows instead of a broken
        // one.
        boolean empty = look.icon == null || !Draw.textureExists(look.icon);

        // --- Invalid shake — translate the whole slot, restore the pose ---
        boolean shaking = look.has(Flag.INVALID);
        // Only an INVALID slot shakes; the push is skipped when the offset is zero, and the
        // matching pop at the end checks the same condition.
        float shakeOffset = shaking ? Motion.shake(look.invalidAt, 150, 2f, 3) : 0f;
        if (shakeOffset != 0f) {
            g.pose().pushPose();
            g.pose().translate(shakeOffset, 0, 0);
        }

        int iconX = x + inset, iconY = y + inset;
        float center = size / 2f;
        // Pulsing glows behind the slot.
        if (look.has(Flag.TOGGLED)) {
            float a = 0.7f * Motion.pulse(1600, 0.55f, 1f);
            // Glows are 34 px sprites centred on the slot, drawn before the frame so they sit
            // behind it.
            Draw.sprite(g, Sprites.Hud.SKILL_GLOW_TOGGLE, x + (int) center - 17, y + (int) center - 17, 34, 34, a);
        }
        if (look.has(Flag.AWAITING)) {
            float a = 0.75f * Motion.pulse(800, 0.7f, 1f);
            Draw.sprite(g, Sprites.Hud.SKILL_GLOW_AWAITING, x + (int) center - 17, y + (int) center - 17, 34, 34, a);
        }

        // Frame priority: deep, then active (pressed/awaiting/selected), invalid, locked, toggled,
        // hover, idle.
        SpriteFamilies.SkillFrame frame =
            look.deep ? SpriteFamilies.SkillFrame.DEEP :
            look.has(Flag.PRESSED) || look.has(Flag.AWAITING) || look.has(Flag.SELECTED) ? SpriteFamilies.SkillFrame.ACTIVE :
            look.has(Flag.INVALID) ? SpriteFamilies.SkillFrame.INVALID :
            look.has(Flag.LOCKED) ? SpriteFamilies.SkillFrame.LOCKED :
            look.has(Flag.TOGGLED) ? SpriteFamilies.SkillFrame.TOGGLED :
            look.has(Flag.HOVER) ? SpriteFamilies.SkillFrame.HOVER : SpriteFamilies.SkillFrame.IDLE;
        // The frame and the icon well.
        if (!look.bare) {
            Draw.sprite(g, SpriteFamilies.skillSlot(frame, look.xs), x, y, size, size);
            Draw.sprite(g, Sprites.Hud.SKILL_WELL, iconX, iconY, 16, 16);
        }

        // A pressed icon drops 1 px; the clip keeps it inside the 16 px well.
        int nudge = look.has(Flag.PRESSED) ? 1 : 0;
        if (empty) {
            if (!look.bare) Draw.sprite(g, Sprites.Hud.SKILL_SLOT_EMPTY, iconX, iconY, 16, 16);
        } else {
            boolean dim = look.has(Flag.NO_ENERGY) || look.has(Flag.LOCKED);
            // Activation pop — a brief white flash over the icon right after readyAt.
            float pop = look.readyAt != Long.MIN_VALUE && Motion.progress(look.readyAt, 120) < 1f ? 1.2f : 1f;
            // The icon's opacity goes into the tint's alpha.
            int iconTint = (dim ? 0x595959 : 0xFFFFFF)
                | (Math.round(255 * Math.max(0f, Math.min(1f, look.iconAlpha))) << 24);
            Draw.clip(g, iconX, iconY, iconX + 16, iconY + 16);
            Draw.texture(g, look.icon, iconX, iconY + nudge, 16, 16,
                look.iconTexSize, look.iconTexSize, iconTint);
            if (pop > 1f) Draw.fill(g, iconX, iconY, iconX + 16, iconY + 16, 0x33FFFFFF);
            Draw.unclip(g);
        }

        if (look.has(Flag.PRESSED)) {
            Draw.fill(g, iconX, iconY, iconX + 16, iconY + 16, 0x2EFFFFFF);
            Draw.outline(g, iconX + 0.5f, iconY + 0.5f, 15, 15, 0.5f, 0xCCFFFFFF);
        }
        // Hover highlight is suppressed while pressed, since pressed draws its own brighter wash.
        if (look.has(Flag.HOVER) && !look.has(Flag.PRESSED)) Draw.fill(g, iconX, iconY, iconX + 16, iconY + 16, 0x1FFFFFFF);

        // Glyphs, over everything.
        if (look.has(Flag.NO_ENERGY)) {
            Draw.fill(g, iconX, iconY, iconX + 16, iconY + 16, Palette.NO_ENERGY_VEIL);
            Draw.sprite(g, Sprites.Hud.GLYPH_NOMP, iconX + 10, iconY + 7);
        }
        if (look.has(Flag.LOCKED)) {
            Draw.fill(g, iconX, iconY, iconX + 16, iconY + 16, 0x73000000);
            Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, iconX + 4, iconY + 4);
        }
        if (look.has(Flag.INVALID)) Draw.fill(g, iconX, iconY, iconX + 16, iconY + 16, 0x40FF5A6A);

        // Drop target — a marching dashed outline around the well.
        if (look.has(Flag.DROP_TARGET)) {
            Draw.dashedRect(g, iconX - 1, iconY - 1, 18, 18, 1, 2, 1.5f, Motion.march(400), 0xFF8FF3FF);
        }

        // Toggled — a running light around the frame and a corner pip.
        if (look.has(Flag.TOGGLED)) {
            runningLight(g, x, y, size);
            Draw.sprite(g, Sprites.Hud.SKILL_TOGGLE_PIP, x + size - 5, y);
        }

        // Mastery sliver along the bottom.
        if (look.mastery >= 0f) {
            Draw.fill(g, iconX, iconY + 15, iconX + 16, iconY + 16, 0xCC000000);
            // Mastery is capped at 1 but not floored; the >= 0 check above already excludes
            // "none".
            int w = Math.round(16 * Math.min(1f, look.mastery));
            if (w > 0) {
                Draw.sprite(g, (look.learning ? Ramp.EVO : Ramp.MP).fill, iconX, iconY + 15, w, 1);
            }
        }
        // Charge bar across the top.
        if (look.charge >= 0f) {
            Draw.fill(g, iconX, iconY, iconX + Math.round(16 * Math.min(1f, look.charge)), iconY + 1, 0xFFFFD76A);
        }

        // Pending badge at the bottom of the icon.
        if (look.has(Flag.PENDING)) {
            Draw.sprite(g, Sprites.Hud.SKILL_PENDING, iconX, iconY + 14);
        }

        // Cooldown is only drawn over an icon; an empty slot shows no wedge or numeral.
        boolean coolingDown = look.cooldown > 0f && !empty;
        if (coolingDown) {
            // Dim the icon square, then sweep the cooldown fan over it.
            GuiShapes.rect(g, iconX, iconY, iconX + 16, iconY + 16, Palette.COOLDOWN_VEIL);
            Draw.squareFanGeom(g, iconX, iconY, 16, 16, look.cooldown, Palette.COOLDOWN_FAN);
            // The separator line from the square's centre to the ray end.
            float[] end = Draw.rayToRect(iconX + 8, iconY + 8, 8, 8, look.cooldown * 2f * Math.PI);
            Draw.clip(g, iconX, iconY, iconX + 16, iconY + 16);
            Draw.lineGeom(g, iconX + 8, iconY + 8, end[0], end[1], 0.6f, Palette.COOLDOWN_EDGE);
            // The line is flushed while the clip is still active so it is cut to the icon square.
            g.flush();
            Draw.unclip(g);
            String numeral = Fmt.slotCooldown(look.cooldownSeconds);
            if (!numeral.isEmpty()) {
                // Numeral centre is 8 px down on the 22 px frame, 7 px on the 20 px ones; three
                // seconds or less turns it yellow.
                TextStyles.numOutlineCentered(g, numeral, iconX + 8, iconY + (size >= 22 ? 8 : 7),
                    look.cooldownSeconds <= 3 ? Palette.COOLDOWN_SOON : 0xFFFFFFFF);
            }
        } else if (look.modes > 1 && !empty) {
            // Mode badge with the current mode's digit in the bottom-right corner.
            Draw.sprite(g, Sprites.Hud.MODE_BADGE, x + size - 8, y + size - 8);
            // Only one of cooldown numeral or mode badge shows, since both sit over the same
            // corner.
            TextStyles.mini(g, String.valueOf(Math.max(1, Math.min(9, look.mode))), x + size - 6, y + size - 7, 0xFFFFF1BF);
        }

        if (look.key != null && !look.key.isEmpty()) {
            TextStyles.miniOutlined(g, look.key, iconX + 1, iconY + 1, empty ? Palette.muted() : 0xFFFFF1BF);
        }

        // --- Ready ring — grows and fades out after readyAt. ---
        float ringP = look.readyAt == Long.MIN_VALUE ? 1f : Motion.progress(look.readyAt, 250);
        // The ring runs 250 ms after readyAt; Long.MIN_VALUE means no ring at all.
        if (ringP < 1f) {
            // 22 -> 30, ready sprite alpha 1 -> 0 as progress -> 1.
            float span = 22 + 8 * ringP;
            g.pose().pushPose();
            g.pose().translate(x + center - span / 2, y + center - span / 2, 0);
            // The 30 px sprite is scaled to span, so at progress 0.5 it is 26 px wide, still
            // centred, at half alpha.
            g.pose().scale(span / 30, span / 30, 1);
            Draw.sprite(g, Sprites.Hud.SKILL_READY_RING, 0, 0, 30, 30, 1 - ringP);
            g.pose().popPose();
        }

        if (shakeOffset != 0f) g.pose().popPose();
    }

    // --- animated border: a 6-px bright segment running the perimeter.
    // Motion.reduced() parks it near the start.
    private static void runningLight(GuiGraphics g, int x, int y, int size) {
        // The track is 4 sides of size - 6, leaving room for the 6 px segment; a 22 px slot gives
        // 64 px per lap.
        int perimeter = 4 * (size - 6);
        // Reduced motion fixes the light 5 px along the top edge; otherwise one lap every 1.6 s.
        float t = Motion.reduced() ? 5f / perimeter
            : (Motion.now() % 1600) / 1600f;
        float d = t * perimeter, side = size - 6;
        float px, py;
        boolean vertical;
        // Clockwise from top-left: top, right, bottom (moving left), left (moving up), each side
        // size - 6 long.
        if (d < side) { px = x + d; py = y + 0.5f; vertical = false; }
        else if (d < 2 * side) { px = x + size - 1.5f; py = y + (d - side); vertical = true; }
        else if (d < 3 * side) { px = x + size - 6 - (d - 2 * side); py = y + size - 1.5f; vertical = false; }
        else { px = x + 0.5f; py = y + size - 6 - (d - 3 * side); vertical = true; }
        int light = 0xF2FFFFFF;
        if (vertical) Draw.fill(g, px, py, px + 1, py + 6, light);
        else Draw.fill(g, px, py, px + 6, py + 1, light);
    }
}
