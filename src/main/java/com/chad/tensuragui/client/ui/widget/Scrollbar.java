package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The generic scrollbar: track, content-sized thumb, drag, and wheel, drawn with
 * the menu sprites and offered as a reusable control.
 */
public final class Scrollbar {

    private Rect track;
    private int total;
    private int visible;
    private int offset;
    private boolean dragging;
    private double dragAnchorY;
    private int dragAnchorOffset;

    public Scrollbar(Rect track) {
        this.track = track;
    }

    public void setTrack(Rect track) {
        this.track = track;
    }

    public Rect track() {
        return track;
    }

    /** Declare the scrolled content: total elements and how many show at once. */
    public void setContent(int total, int visible) {
        this.total = Math.max(0, total);
        this.visible = Math.max(0, visible);
        // Re-applying the offset clamps it to the new range after the content shrinks.
        setOffset(offset);
    }

    public int offset() {
        return offset;
    }

    public int maxOffset() {
        // When everything fits, the offset is pinned at 0.
        return Math.max(0, total - visible);
    }

    public void setOffset(int offset) {
        this.offset = Math.max(0, Math.min(maxOffset(), offset));
    }

    public boolean active() {
        return total > visible && track.h() > 0;
    }

    public boolean dragging() {
        return dragging;
    }

    /** The thumb's rect, sized by content ratio with a 16px floor. */
    public Rect thumb() {
        int inner = Math.max(0, track.h() - 2);
        // The thumb is proportional but never below 16 px, nor taller than the inner track; with
        // an inner track of 100, visible 10 and total 200, that is 16, not 5.
        int height = Math.min(inner, Math.max(16, total <= 0 ? inner : inner * visible / total));
        int travel = inner - height;
        int top = track.y() + 1 + (maxOffset() == 0 ? 0
                : Math.round(travel * (offset / (float) maxOffset())));
        return new Rect(track.x(), top, track.w(), height);
    }

    /** Wheel over the scrolled region: positive wheel scrolls up. */
    public boolean scroll(double wheel, int step) {
        if (!active() || wheel == 0) {
            return false;
        }
        int before = offset;
        // Only the wheel's sign is used, so any nonzero delta moves exactly one step.
        setOffset(offset - (int) Math.signum(wheel) * step);
        // The result is false when already clamped at an end, so the caller can pass the wheel on.
        return before != offset;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active() || button != 0 || !track.contains(mouseX, mouseY)) {
            return false;
        }
        Rect thumb = thumb();
        if (!thumb.contains(mouseX, mouseY)) {
            // Track clicks jump a page.
            setOffset(offset + (mouseY < thumb.y() ? -visible : visible));
        }
        dragging = true;
        dragAnchorY = mouseY;
        dragAnchorOffset = offset;
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY) {
        if (!dragging) {
            return false;
        }
        Rect thumb = thumb();
        // At least 1 keeps the division safe when the thumb fills the track.
        int travel = Math.max(1, track.h() - 2 - thumb.h());
        double px = mouseY - dragAnchorY;
        // The drag is measured from the press anchor, not from the previous drag event, so
        // rounding does not pile up.
        setOffset(dragAnchorOffset + (int) Math.round(px / travel * maxOffset()));
        return true;
    }

    public boolean mouseReleased() {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging;
    }

    public void paint(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!active()) {
            return;
        }
        if (ChronicleSkin.active()) {
            // The chronicle's bar: a hair rail the thumb rides as a thin pill that
            // widens and brightens while hovered or dragged.
            Rect thumb = thumb();
            boolean engaged = dragging || thumb.contains(mouseX, mouseY);
            float centre = track.x() + track.w() / 2.0F;
            float half = engaged ? 1.5F : 1.0F;
            Draw.vline(graphics, centre - 0.3F, track.y(), track.h(),
                    ChronicleSkin.hair(graphics), 0x4D7D9AB8);
            Draw.fill(graphics, centre - half, thumb.y(), centre + half, thumb.bottom(),
                    engaged ? 0xFFD8F6FF : 0xFF63D8FF);
            return;
        }
        Draw.sprite(graphics, Sprites.Menu.SCROLL_TRACK, track);
        Rect thumb = thumb();
        boolean hovered = thumb.contains(mouseX, mouseY);
        paintThumb(graphics, thumb, hovered, dragging);
    }

    /**
     * Paints a track and a thumb at the given fraction and height, for composite
     * controls that keep their own scroll state. Same sprites, same grip.
     */
    public static void paint(GuiGraphics graphics, Rect track, float fraction, int thumbHeight,
                             boolean hovered, boolean dragging) {
        Draw.sprite(graphics, Sprites.Menu.SCROLL_TRACK, track);
        // The same 16 px floor and 1 px border rules as thumb() apply; fraction is expected in 0
        // to 1.
        int height = Math.min(track.h() - 2, Math.max(16, thumbHeight));
        int top = track.y() + 1 + Math.round((track.h() - 2 - height) * fraction);
        paintThumb(graphics, new Rect(track.x(), top, track.w(), height), hovered, dragging);
    }

    private static void paintThumb(GuiGraphics graphics, Rect thumb, boolean hovered, boolean dragging) {
        Draw.sprite(graphics, SpriteFamilies.scrollThumb(hovered, dragging), thumb);
        // The grip is centred vertically, assuming a grip sprite 6 px tall.
        Draw.sprite(graphics, Sprites.Menu.SCROLL_GRIP, thumb.x(), thumb.y() + thumb.h() / 2 - 3);
    }
}
