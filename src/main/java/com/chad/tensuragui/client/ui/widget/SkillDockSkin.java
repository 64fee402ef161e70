package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The skill dock's slot look: a gem with an astral face and rim, the shared
 *  slot painter scaled inside it, mode pips, and the key label beneath. */
public final class SkillDockSkin {

    private SkillDockSkin() {}

    /** How far the key label's cell reaches past the gem on each side. */
    public static final int SHORTCUT_CAP_INSET = 3;

    /** The key label below the gem, on its own. */
    public static Rect shortcut(Rect gem) {
        // The label cell sits 1 px below the gem, is 12 px tall, and is 6 px wider than the gem in
        // total.
        return new Rect(gem.x() - SHORTCUT_CAP_INSET, gem.bottom() + 1,
            gem.w() + SHORTCUT_CAP_INSET * 2, 12);
    }

    /** The whole affordance, key label included. */
    public static boolean contains(Rect gem, double mx, double my) {
        // Hit-testing covers the label too, so clicking the key below the gem counts as the slot.
        return gem.contains(mx, my) || shortcut(gem).contains(mx, my);
    }

    /** One slot at `gem` — gem, slot contents, mode pips and key label. */
    public static void slot(GuiGraphics g, Rect gem, SkillSlot.Look look) {
        boolean frozen = look.has(SkillSlot.Flag.LOCKED);
        boolean hover = look.has(SkillSlot.Flag.HOVER);
        boolean lit = look.has(SkillSlot.Flag.AWAITING) || look.has(SkillSlot.Flag.SELECTED);
        // INVALID overrides the deep tint; the material colour drives rim, glow, diamond and pips.
        int mat = look.has(SkillSlot.Flag.INVALID) ? 0xFFFF6F61
            : look.deep ? 0xFFB69AE8 : 0xFF63D8FF;
        float hair = ChronicleSkin.hair(g);

        // The gem's face via AstralSkin.
        AstralSkin.face(g, gem.x(), gem.y(), gem.w(), gem.h(), 4,
            hover || lit ? 0xFF102C48 : 0xE0081424);
        // The rim, at the chronicle's hairline width.
        AstralSkin.rim(g, gem.x(), gem.y(), gem.w(), gem.h(), 4, hair,
            Palette.alpha(mat, lit ? 1f : hover ? 0.9f : frozen ? 0.45f : look.icon == null ? 0.4f : 0.72f));
        if (hover || lit) {
            AstralSkin.glow(g, gem.x(), gem.y(), gem.w(), gem.h(), 4, 3, Palette.alpha(mat, 0.12f));
        }
        // The empty gem shows a faint diamond.
        if (look.icon == null && !frozen) {
            float sx = gem.centerX(), sy = gem.centerY();
            int ds = Palette.alpha(mat, 0.36f);
            Draw.line(g, sx, sy - 4, sx + 4, sy, hair, ds);
            Draw.line(g, sx + 4, sy, sx, sy + 4, hair, ds);
            Draw.line(g, sx, sy + 4, sx - 4, sy, hair, ds);
            Draw.line(g, sx - 4, sy, sx, sy - 4, hair, ds);
        }

        // The shared slot painter, without its frame, key, mode badge or
        // awaiting glow — the dock draws those itself. The look is restored
        // afterwards.
        String key = look.key;
        // These fields are saved so the shared painter can be run stripped, then the caller's look
        // put back unchanged.
        int modes = look.modes;
        boolean bare = look.bare;
        boolean readyFlash = look.has(SkillSlot.Flag.AWAITING);
        look.key = "";
        look.modes = 0;
        look.bare = true;
        look.flag(SkillSlot.Flag.AWAITING, false);
        // The painter draws at 20 or 22 px; this factor maps that square onto the gem, e.g. a 30
        // px gem over 22 gives about 1.36.
        float mapped = gem.w() / (float) SkillSlot.size(look);
        g.pose().pushPose();
        g.pose().translate(gem.x(), gem.y(), 0);
        g.pose().scale(mapped, mapped, 1f);
        // Use the chronicle's body face for the slot's text when it has one.
        TextStyles.pushFace(ChronicleSkin.body() != null ? ChronicleSkin.id("baskerville_10") : null);
        // The finally block restores the face stack, pose and look even if painting throws; the
        // pops must mirror the pushes above.
        try {
            SkillSlot.paint(g, 0, 0, look);
        } finally {
            TextStyles.popFace();
            g.pose().popPose();
            look.key = key;
            look.modes = modes;
            look.bare = bare;
            look.flag(SkillSlot.Flag.AWAITING, readyFlash);
        }
        // Mode pips — one per mode (up to 7), the active one lit.
        if (look.icon != null && modes > 1) {
            int n = Math.min(modes, 7);
            // Each pip is 2 px wide with a 1 px gap (3 px pitch), so n pips span 3n - 1 px,
            // centred on the gem.
            float px = gem.centerX() - ((n * 3 - 1) / 2f);
            for (int index = 0; index < n; index++) {
                // The lit pip is mode - 1 clamped into 0..n-1, so mode 0 lights the first and
                // modes past 7 light the last.
                int dot = index == Math.min(Math.max(look.mode - 1, 0), n - 1)
                    ? 0xFFD8F6FF : Palette.alpha(mat, 0.35f);
                Draw.fill(g, px + index * 3, gem.bottom() - 2, px + index * 3 + 2, gem.bottom() - 1, dot);
            }
        }

        // The key label below the gem.
        if (key != null && !key.isEmpty()) {
            Rect tag = shortcut(gem);
            ChronicleSkin.centered(g, Component.literal(key), tag.centerX(), tag.y() + 3, tag.w(),
                "bold_10", frozen ? 0xFF91ABC7 : look.icon == null ? 0xFF99AFC7 : 0xFFE4EDF7);
        }
    }
}
