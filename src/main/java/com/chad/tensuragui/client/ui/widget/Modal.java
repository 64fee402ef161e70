/*
 * Shows a blocking confirmation dialog. open or openAt fixes the box and the open time, and render
 * paints a fading backdrop, the panel, the title, up to three body lines and the cancel and
 * confirm buttons. mouseClicked and keyPressed close it, and on confirm they also run onConfirm.
 * The chronicle skin check picks between two layouts and is read again on each call. The host must
 * forward render and input while isOpen holds, and both handlers return true for every event while
 * the modal is open.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Confirmation modal with cancel/confirm buttons. Escape cancels, Enter confirms. */
public final class Modal {
    private final Component title;
    private final Component body;
    private final Component cancelLabel;
    private final Component confirmLabel;
    private final Runnable onConfirm;
    private Rect box = Rect.EMPTY;
    private boolean open;
    /**
     * Set by show from Motion.now(); render measures the fade-in from it, so each reopen replays
     * the animation.
     */
    private long openedAt;

    public Modal(Component title, Component body, Component cancelLabel, Component confirmLabel, Runnable onConfirm) {
        this.title = title;
        this.body = body;
        this.cancelLabel = cancelLabel;
        this.confirmLabel = confirmLabel;
        this.onConfirm = onConfirm;
    }

    /** Centers in {@code stage} with the mode-appropriate default size. */
    public void open(Rect stage) {
        // The chronicle skin gets a 430×178 box and the other skin gets 240×96, both centered in
        // stage; the skin is sampled only here, while the button rects re-read it on every call.
        show(book() ? stage.centered(430, 178) : stage.centered(240, 96));
    }

    /** Opens in a caller-supplied footprint. */
    public void openAt(Rect box) {
        show(box);
    }

    private void show(Rect at) {
        box = at;
        open = true;
        openedAt = Motion.now();
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    /** Empty while closed — a closed modal hit-tests nothing. */
    public Rect bounds() {
        return open ? box : Rect.EMPTY;
    }

    private static boolean book() {
        return ChronicleSkin.active();
    }

    /**
     * Cancel sits at the bottom-left: for a 240×96 box at (100, 50), bottom is 146, so the rect is
     * (112, 122, 80, 18); confirmRect mirrors it from the right edge, giving x = 340 − 92 = 248.
     */
    private Rect cancelRect() {
        return book()
                ? new Rect(box.x() + 26, box.bottom() - 52, 160, 30)
                : new Rect(box.x() + 12, box.bottom() - 24, 80, 18);
    }

    private Rect confirmRect() {
        return book()
                ? new Rect(box.right() - 186, box.bottom() - 52, 160, 30)
                : new Rect(box.right() - 92, box.bottom() - 24, 80, 18);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (!open) {
            return;
        }
        // Eased open progress scales the backdrop alpha from 0 up to 0.5 with the chronicle skin
        // or 0.45 otherwise.
        float appear = Motion.out(Motion.progress(openedAt, 140));
        g.pose().pushPose();
        // Raises drawing above host widgets and above Popover's 300 offset; the popPose at the end
        // must pair with this push.
        g.pose().translate(0, 0, 350);
        boolean book = ChronicleSkin.active();
        if (book) {
            Draw.fill(g, -4000f, -4000f, 5260f, 4727f, Palette.withAlpha(0, 0.5f * appear));
        } else {
            Draw.fill(g, 0f, 0f, g.guiWidth(), g.guiHeight(), Palette.withAlpha(0, 0.45f * appear));
        }
        if (book) {
            ChronicleSkin.panel(g, box);
            // Locale.ROOT keeps the uppercasing independent of the default locale.
            ChronicleSkin.text(g, Component.literal(title.getString().toUpperCase(Locale.ROOT)),
                    box.x() + 26, box.y() + 24, box.w() - 52, "serif_16", 0xFFE4EDF7);
            ChronicleSkin.headRule(g, box.x() + 26, box.y() + 50, box.w() - 52);
            ChronicleSkin.paragraph(g, body, box.x() + 26, box.y() + 66, box.w() - 52, 3, 21, "baskerville_10", 0xFFE4EDF7);
        } else {
            Draw.lacPanel(g, box.x() + 3, box.y() + 3, box.w() - 6, box.h() - 6);
            Draw.sprite(g, Sprites.Menu.MODAL, box);
            TextStyles.goldHeading(g, title.getString(), box.x() + 12, box.y() + 20, 12, 0.5f);
            // Wraps to the box width less 12 on each side; only the first three lines are drawn,
            // 10 apart from y + 28, and the rest is dropped.
            List<FormattedCharSequence> bodyLines = Minecraft.getInstance().font.split(body, box.w() - 24);
            float by = box.y() + 28;
            for (int i = 0; i < Math.min(3, bodyLines.size()); i++) {
                g.drawString(Minecraft.getInstance().font, bodyLines.get(i), box.x() + 12, (int) by, 0xFFEFE6CF, true);
                by += 10;
            }
        }

        Rect cr = cancelRect();
        Rect kr = confirmRect();
        boolean pressed = Minecraft.getInstance().mouseHandler.isLeftPressed();
        TButton.paint(g, cr.x(), cr.y(), cr.w(), cr.h(), TButton.Style.NORMAL,
                SpriteFamilies.State.of(true, cr.contains(mouseX, mouseY), pressed && cr.contains(mouseX, mouseY), false),
                cancelLabel, null, false);
        TButton.paint(g, kr.x(), kr.y(), kr.w(), kr.h(), TButton.Style.PRIMARY,
                SpriteFamilies.State.of(true, kr.contains(mouseX, mouseY), false, false), confirmLabel, null, false);
        g.pose().popPose();
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (!open) {
            return false;
        }
        // Only the left button acts, but every click while open is consumed, including clicks
        // outside the box.
        if (button == 0 && cancelRect().contains(mx, my)) {
            open = false;
        } else if (button == 0 && confirmRect().contains(mx, my)) {
            // open is cleared before onConfirm runs, so a callback that opens the modal again
            // leaves it open.
            open = false;
            onConfirm.run();
        }
        return true; // a modal swallows every click while open
    }

    public boolean keyPressed(int keyCode) {
        if (!open) {
            return false;
        }
        if (keyCode == InputConstants.KEY_ESCAPE) {
            open = false;
        } else if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
            open = false;
            onConfirm.run();
        }
        return true; // a modal swallows every key while open
    }
}
