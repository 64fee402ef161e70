package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Themed text field: a sprite plate (or a ruled book line while the chronicle skin is active),
 * hint text, caret and selection in theme colors, and an optional {@link #trailingIcon}.
 *
 * <p>Cursor handling stays vanilla. The value scroll is EditBox's private displayPos, reached by
 * reflection so caret/selection math can run in this field's own vertical frame.
 */
public class TTextField extends EditBox {

    /**
     * These fields are null when reflection fails; every use has to handle that.
     */
    private static final Field DISPLAY_POS = field("displayPos");
    private static final Field HIGHLIGHT_POS = field("highlightPos");

    /** Private field access can fail: never crash the screen over a caret, fall back to vanilla
     * rendering instead. */
    @Nullable
    private static Field field(String name) {
        try {
            Field f = EditBox.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            TensuraInterface.LOG.warn("TTextField: EditBox.{} not accessible ({}); using vanilla text drawing",
                    name, e.toString());
            return null;
        }
    }

    private final Font font;
    @Nullable private Component hintText;
    private long focusedAt;
    @Nullable private Sprite trailing;
    private float trailingAlpha = 1f;

    public TTextField(Font font, Rect rect, Component narration) {
        super(font, rect.x(), rect.y(), rect.w(), rect.h(), narration);
        this.font = font;
        setBordered(false);
        // A 24-bit color with no alpha; renderWidget draws the text itself with its own alpha.
        setTextColor(0xEFE6CF);
    }

    /** Stores the hint; it is drawn by renderWidget rather than by EditBox. */
    @Override
    public void setHint(Component hint) {
        // The hint is not passed to super, so vanilla never draws it; it is only drawn here, when
        // the field is empty and unfocused.
        this.hintText = hint;
    }

    @Override
    public void setFocused(boolean focused) {
        if (focused && !isFocused()) {
            // Restarts the caret blink phase only on a real focus gain, so the caret starts
            // visible.
            focusedAt = Motion.now();
        }
        super.setFocused(focused);
    }

    public TTextField trailingIcon(@Nullable Sprite icon, float alpha) {
        this.trailing = icon;
        this.trailingAlpha = alpha;
        return this;
    }

    /** Visible text width, for callers that size themselves off the field. */
    public int getInnerWidth() {
        // Never below 1, so substring-by-width calls get a positive width even on very narrow
        // fields.
        return Math.max(1, width - leftPadding() - rightPadding() - 1);
    }

    /** Book styling while the chronicle skin is active. */
    private static boolean book() {
        return ChronicleSkin.active();
    }

    protected int leftPadding() {
        return book() ? 8 : 4;
    }

    protected int rightPadding() {
        // 14px is reserved for the trailing icon or the book search glyph.
        return 4 + (trailing != null ? 14 : 0);
    }

    protected int caretColor() {
        return book() ? 0xFFD8F6FF : 0xFFFFF1BF;
    }

    protected int hintColor() {
        return 0xFF5D6386;
    }

    protected int selectionColor() {
        return book() ? 0x4D63D8FF : 0x4DE5BE5E;
    }

    protected void background(GuiGraphics g, int mouseX, int mouseY) {
        if (book()) {
            Draw.fill(g, getX(), getY(), getX() + width, getY() + height, 0x7A050D1A);
            float hair = ChronicleSkin.hair(g);
            Draw.hline(g, getX(), getY() + height - hair, width, hair,
                    isFocused() ? 0xFF63D8FF : 0x807D9AB8);
            return;
        }
        Draw.sprite(g, SpriteFamilies.textField(isFocused()), getX(), getY(), width, height);
    }

    protected void adornment(GuiGraphics g, int mouseX, int mouseY) {
        if (trailing != null && book()) {
            float cx = getX() + width - 14, cy = getY() + height / 2f - 1;
            int color = isFocused() ? 0xFF63D8FF : 0xFFA9B7CC;
            Draw.ring(g, cx, cy, 3.6f, 4.5f, color);
            Draw.line(g, cx + 3.2f, cy + 3.2f, cx + 6.4f, cy + 6.4f, 1.1f, color);
        } else if (trailing != null) {
            Draw.sprite(g, trailing, getX() + width - 16, getY() + (height - 16) / 2, 16, 16, trailingAlpha);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Translate clicks into text space by the themed left pad so caret placement lines up.
        // Everything else is vanilla's own.
        super.onClick(mouseX - leftPadding(), mouseY);
    }

    private int intField(@Nullable Field f, int fallback) {
        if (f == null) {
            return fallback;
        }
        try {
            return f.getInt(this);
        } catch (IllegalAccessException e) {
            return fallback;
        }
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) {
            return;
        }
        background(g, mouseX, mouseY);
        adornment(g, mouseX, mouseY);

        int tx = getX() + leftPadding();
        float[] band = TextStyles.inkBand(font, Style.DEFAULT_FONT, "Hg");
        // Centers the measured ink of "Hg" (ascender to descender) rather than the font line
        // height; band[0] is the ink top offset.
        float ty = getY() + (height - (band[1] - band[0])) / 2f - band[0];

        String value = this.getValue();
        if (DISPLAY_POS == null) {
            // Internals unreachable: fall back to vanilla drawing, offset into the themed frame.
            g.pose().pushPose();
            // 8 is the vanilla line height, used to center vanilla text in the field's height.
            g.pose().translate(leftPadding(), (height - 8) / 2f, 0);
            super.renderWidget(g, mouseX, mouseY, partialTick);
            g.pose().popPose();
            return;
        }

        // displayPos is clamped to the value length so substring cannot throw after the text
        // shrinks.
        int display = Math.max(0, Math.min(value.length(), intField(DISPLAY_POS, 0)));
        String visible = font.plainSubstrByWidth(value.substring(display), getInnerWidth());
        int cursor = this.getCursorPosition() - display;
        // With no highlight field, selEnd equals the cursor, so no selection band is drawn.
        int selEnd = Math.max(0, Math.min(visible.length(), intField(HIGHLIGHT_POS, this.getCursorPosition()) - display));

        Draw.clip(g, tx, getY(), getX() + width - rightPadding(), getY() + height);
        if (value.isEmpty() && !isFocused() && hintText != null) {
            // Hints wider than the field are truncated with an ellipsis.
            Component shown = hintText;
            if (font.width(shown) > this.getInnerWidth()) {
                MutableComponent ellipsis =
                        Component.literal("…").withStyle(shown.getStyle());
                shown = Component.literal(font.substrByWidth(shown,
                        Math.max(1, this.getInnerWidth() - font.width(ellipsis))).getString())
                        .withStyle(shown.getStyle())
                        .append(ellipsis);
            }
            TextStyles.draw(g, shown, tx, ty, Palette.alpha(hintColor(), alpha), false);
        } else {
            TextStyles.draw(g, visible, tx, ty, Palette.alpha(0xFFEFE6CF, alpha), true);
        }

        // Selection band and caret are measured on the visible substring from its origin.
        int clampedCursor = Math.max(0, Math.min(visible.length(), cursor));
        float cursorX = tx + font.width(visible.substring(0, clampedCursor));
        if (selEnd != clampedCursor) {
            int from = Math.min(selEnd, clampedCursor), to = Math.max(selEnd, clampedCursor);
            float x0 = tx + font.width(visible.substring(0, from));
            float x1 = tx + font.width(visible.substring(0, to));
            Draw.fill(g, x0, ty + band[0] - 1, x1, ty + band[1] + 1, Palette.alpha(selectionColor(), alpha));
        }
        // Toggles every 500ms from the focus time; reduced motion keeps the caret steady.
        boolean blinkOn = Motion.reduced() || (Motion.now() - focusedAt) / 500L % 2 == 0;
        // A cursor scrolled outside the visible substring draws no caret, while the selection
        // still uses the clamped position.
        if (isFocused() && blinkOn && cursor >= 0 && cursor <= visible.length()) {
            Draw.fill(g, cursorX, ty + band[0] - 1, cursorX + Ui.px(), ty + band[1] + 1,
                    Palette.alpha(caretColor(), alpha));
        }
        Draw.unclip(g);
    }
}
