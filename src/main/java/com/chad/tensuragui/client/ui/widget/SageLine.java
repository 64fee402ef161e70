package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.GameNarrator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * A one-line Sage message bar. It has a priority queue of short messages, a typewriter
 * reveal, a blinking caret at the tail, and an idle text at rest.
 */
public final class SageLine {

    /** Identity prefixed to every Sage message. */
    public enum Prefix {
        NOTICE("tensura_gui.sage.prefix.notice"),
        ANSWER("tensura_gui.sage.prefix.answer"),
        QUESTION("tensura_gui.sage.prefix.question"),
        CONFIRMED("tensura_gui.sage.prefix.confirmed");

        public final String key;

        Prefix(String key) {
            this.key = key;
        }

        /** The prefix as a component. */
        public Component text() {
            return Component.translatable(key);
        }
    }

    /** A message's place in the queue. Lower orders surface first. */
    public enum Priority {
        EVOLUTION_READY, AWAKENING, REWARDS, LEARNED, TRACKED_PROGRESS, CONTEXT, IDLE
    }

    /** One queued Sage message. */
    public record Message(String id, Priority priority, Prefix prefix, Component text) {
    }

    /** The bar's height, matched to the strip sprite. */
    public static final int HEIGHT = 12;

    /** How long one message holds the line before it yields. */
    public static final long SHOW_MS = 6000L;

    private final List<Message> queue = new ArrayList<>();
    @Nullable
    private Message current;
    private long shownAt;
    @Nullable
    private Message context;
    /** What the line shows when nothing else is queued. */
    private Component idle = Component.empty();
    private Message idleMessage = new Message("idle", Priority.IDLE, Prefix.ANSWER, Component.empty());
    @Nullable
    private Message lastNarrated;

    /** Queue a message, replacing any earlier queued message with the same id. */
    public void post(Message message) {
        // Any earlier queued copy with this id goes first, so a repost replaces it rather than
        // adding a duplicate.
        queue.removeIf(existing -> existing.id().equals(message.id()));
        // A message already showing under this id is not queued again: the repost is dropped and
        // the showing one keeps its remaining time.
        if (current != null && current.id().equals(message.id())) {
            return;
        }
        queue.add(message);
        // The sort is stable, so messages of equal priority keep their posting order; the lowest
        // ordinal is at index 0, where visible() takes from.
        queue.sort(Comparator.comparingInt(queued -> queued.priority().ordinal()));
    }

    /** Drop a queued or showing message by id. */
    public void remove(String id) {
        queue.removeIf(existing -> existing.id().equals(id));
        if (current != null && current.id().equals(id)) {
            // Clearing current lets the next visible() call pull the head of the queue at once.
            current = null;
        }
    }

    /** Empty the queue and drop the showing message. */
    public void clear() {
        queue.clear();
        current = null;
    }

    /** Show an override that beats every queued message until {@link #clearContext}. */
    public void setContext(Prefix prefix, Component text) {
        Message next = new Message("context", Priority.CONTEXT, prefix, text);
        // Re-setting the same text keeps shownAt, so calling this every frame does not restart the
        // typewriter.
        if (context == null || !context.text().equals(text)) {
            context = next;
            shownAt = Motion.now();
        }
    }

    /** Drop the screen-supplied override, returning to the queue. */
    public void clearContext() {
        if (context != null) {
            context = null;
            // Resetting shownAt restarts the reveal for whatever message shows once the override
            // is gone.
            shownAt = Motion.now();
        }
    }

    /** The line's quiet rest, supplied by the caller. */
    public void setIdle(Component idle) {
        // An unchanged idle text returns early, so the reveal is not restarted every frame.
        if (idle.equals(this.idle)) {
            return;
        }
        this.idle = idle;
        idleMessage = new Message("idle", Priority.IDLE, Prefix.ANSWER, idle);
        // The reveal restarts only when idle is the message actually showing; otherwise the
        // visible message's timing is left alone.
        if (current == null && context == null && queue.isEmpty()) {
            shownAt = Motion.now();
        }
    }

    /** The message that should be showing now, advancing the queue's timing. */
    public Message visible() {
        // The context override wins outright and freezes the queue: current's hold time keeps
        // running only against shownAt, which setContext reset.
        if (context != null) {
            return context;
        }
        long now = Motion.now();
        // A message expires once SHOW_MS has passed; at 6000 ms, one shown at t=1000 yields on the
        // first call at or after t=7000.
        if (current != null && now - shownAt >= SHOW_MS) {
            current = null;
        }
        if (current == null && !queue.isEmpty()) {
            // Taking index 0 takes the highest-priority message, because post keeps the queue
            // sorted.
            current = queue.remove(0);
            shownAt = now;
        }
        // The idle message is one stored instance, replaced only when the idle text changes, so
        // narrate's identity check announces it once.
        return current != null ? current : idleMessage;
    }

    /** When the visible message started, for screens drawing their own reveal. */
    public long shownAt() {
        return shownAt;
    }

    /** Render the bar: strip, gem and text. */
    public void render(GuiGraphics graphics, int x, int y, int width) {
        Draw.sprite(graphics, Sprites.Menu.SAGE_STRIP, x, y, width, HEIGHT);
        // Sage's gem with its glow at the strip's left.
        Glow.AZURE.draw(graphics, x + 9, y + 6, 6.0F, 0.7F);
        Draw.sprite(graphics, Sprites.Menu.SAGE_GEM, x + 5, y + 2);
        renderText(graphics, x + 16, y + 2, x + width - 6);
    }

    /** Render just the prefixed, type-revealed text clamped to {@code rightEdge}. */
    public void renderText(GuiGraphics graphics, int x, int y, int rightEdge) {
        renderText(graphics, x, y, rightEdge, null);
    }

    /**
     * The same reveal as {@link #renderText(GuiGraphics, int, int, int)}, drawing
     * {@code fallback} instead of the visible message's text when it is given.
     */
    public void renderText(GuiGraphics graphics, int x, int y, int rightEdge, @Nullable Component fallback) {
        Font font = TextStyles.font();
        // With the Sage line off, the queue is never advanced, because visible() is not called on
        // this path.
        if (!Ui.sageLine()) {
            // The idle rendering: no Sage prefix, full text at once, nothing narrated.
            Draw.clip(graphics, x, y - 1, rightEdge, y + 10);
            TextStyles.draw(graphics, idle, x, y, Palette.muted(), false);
            Draw.unclip(graphics);
            return;
        }
        Message message = visible();
        narrate(message);
        Component body = fallback != null ? fallback : message.text();
        Component prefix = message.prefix().text();
        TextStyles.draw(graphics, prefix, x, y, 0xFF8FF3FF, false);
        // The 3 px gap separates the prefix from the body.
        int textX = x + font.width(prefix) + 3;
        // The reveal advances one character at a time; the drawn width follows the typed prefix.
        String plain = body.getString();
        // The 30 and 1200 arguments go straight to Motion.typed with shownAt and the body's
        // character count, so a new shownAt restarts the reveal from the first character.
        int glyphs = Motion.typed(shownAt, plain.length(), 30, 1200);
        int fullWidth = font.width(body);
        // Once fully typed, the whole styled width is used; before that, the typed substring is
        // measured with the body's root style only, and min() keeps it no wider than the full
        // text.
        int visibleWidth = glyphs >= plain.length() ? fullWidth
                : Math.min(fullWidth, font.width(
                Component.literal(plain.substring(0, glyphs))
                        .withStyle(body.getStyle())));
        // The clip stops at whichever comes first, the typed width or rightEdge, so the full body
        // can be drawn and still reveal only the typed part.
        int available = Math.min(rightEdge, textX + visibleWidth);
        if (available > textX) {
            Draw.clip(graphics, textX, y - 1, available, y + 10);
            TextStyles.draw(graphics, body, textX, y, 0xFFEFE6CF, false);
            Draw.unclip(graphics);
        }
        // The caret is drawn only while a 4 px bar plus its 1 px gap still fits before rightEdge.
        if (Motion.blink(530) && textX + visibleWidth + 5 <= rightEdge) {
            Draw.fill(graphics, textX + visibleWidth + 1, y, textX + visibleWidth + 5, y + 8,
                    Palette.alpha(0xFF8FF3FF, 0.85F));
        }
    }

    /**
     * Speaks a newly-shown message through the game's narrator (which the player
     * configures and mutes). Fires once per message: the line polls this every
     * frame, and re-announcing each frame would drown the player.
     */
    private void narrate(Message message) {
        // The check is by identity, not equals: a fresh Message object with equal content is
        // narrated again.
        if (message == lastNarrated) {
            return;
        }
        // This is recorded before speaking, so a narrator that throws is not retried on every
        // frame.
        lastNarrated = message;
        try {
            GameNarrator narrator = Minecraft.getInstance().getNarrator();
            if (narrator != null && narrator.isActive()) {
                narrator.sayNow(Component.empty()
                        .append(message.prefix().text()).append(" ").append(message.text()));
            }
        } catch (RuntimeException ignored) {
            // Narration must never take the HUD down with it.
        }
    }

    /**
     * Draws the prefixed line in the given font face, shrunk to fit {@code width},
     * with the typed reveal clipping the text.
     */
    public void renderSized(GuiGraphics graphics, float x, float y, float width,
                            ResourceLocation face, float alpha) {
        Message message = visible();
        if (Ui.sageLine()) {
            narrate(message);
        }
        MutableComponent prefix = message.prefix().text().copy()
                .withStyle(Style.EMPTY.withFont(face));
        Component text = message.text().copy()
                .withStyle(Style.EMPTY.withFont(face));
        // The 6 px gap is counted in the total; max(1, total) keeps the division finite for an
        // empty line, and shrink never exceeds 1, so text is only ever scaled down.
        float total = fontWidth(prefix) + 6 + fontWidth(text);
        float shrink = Math.min(1.0F, width / Math.max(1.0F, total));
        // The idle rendering types nothing: the full state is always visible.
        int glyphs = !Ui.sageLine() ? text.getString().length()
                : Motion.typed(shownAt, text.getString().length(), 30, 1200);
        // The revealed substring is only measured to size the clip; the full text is drawn and the
        // clip hides the untyped tail.
        MutableComponent revealed = Component
                .literal(text.getString().substring(0, glyphs)).withStyle(text.getStyle());

        com.mojang.blaze3d.vertex.PoseStack pose = graphics.pose();
        pose.pushPose();
        try {
            pose.translate(Ui.snap(x), Ui.snap(y), 0.0F);
            pose.scale(shrink, shrink, 1.0F);
            TextStyles.draw(graphics, prefix, 0.0F, 0.0F, Palette.alpha(0xFF8FF3FF, alpha), true);
            float textX = fontWidth(prefix) + 6;
            // The ±64 vertical clip is in scaled space, loose enough not to cut glyphs vertically.
            Draw.clip(graphics, textX, -64.0F, textX + fontWidth(revealed), 64.0F);
            TextStyles.draw(graphics, text, textX, 0.0F, Palette.alpha(0xFFD8F6FF, alpha), true);
            Draw.unclip(graphics);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Draws the message over two lines: the first after the prefix up to
     * {@code width}, the second at {@code secondX} within {@code secondSpan}.
     * The typewriter runs across both lines as one stream; a second line that
     * does not fit ends in an ellipsis.
     */
    public void renderSpread(GuiGraphics graphics, float x, float width, float secondX, float secondSpan,
                             float y, ResourceLocation face, float alpha) {
        Message message = visible();
        if (Ui.sageLine()) {
            narrate(message);
        }
        Style style = Style.EMPTY.withFont(face);
        MutableComponent prefix = message.prefix().text().copy().withStyle(style);
        String flat = message.text().getString();

        float px = Ui.snap(x);
        float py = Ui.snap(y);
        TextStyles.draw(graphics, prefix, px, py, Palette.alpha(0xFF8FF3FF, alpha), true);
        float after = px + fontWidth(prefix) + 6;
        // Wrap greedily at the pixel measure: the first line breaks at the last space
        // that still fits the room the prefix left.
        float firstWidth = width - (after - px);
        int breakAt = flat.length();
        // A line that fits whole keeps breakAt at the full length, and only one line is drawn.
        if (fontWidth(Component.literal(flat).withStyle(style)) > firstWidth) {
            // If not even the first word fits, breakAt stays 0: the first line stays empty and the
            // whole text moves to the second line.
            breakAt = 0;
            for (int i = flat.indexOf(' '); i >= 0; i = flat.indexOf(' ', i + 1)) {
                // Widths grow as the scan moves right, so the first space past the room ends the
                // search.
                if (fontWidth(Component.literal(flat.substring(0, i)).withStyle(style)) > firstWidth) {
                    break;
                }
                breakAt = i;
            }
        }
        int typed = !Ui.sageLine() ? flat.length()
                : Motion.typed(shownAt, flat.length(), 30, 1200);
        int body = Palette.alpha(0xFFD8F6FF, alpha);
        TextStyles.draw(graphics, Component.literal(
                flat.substring(0, Math.min(breakAt, typed))).withStyle(style), after, py, body, true);

        if (breakAt >= flat.length()) {
            return;
        }
        // The space at the break is skipped, so it is neither drawn nor counted on either line.
        String second = flat.substring(breakAt == 0 ? 0 : breakAt + 1);
        if (fontWidth(Component.literal(second).withStyle(style)) > secondSpan) {
            // Characters are trimmed one at a time until the text plus the ellipsis fits; at least
            // one character is always kept, even if it still overflows.
            while (second.length() > 1 && fontWidth(Component.literal(second + "\u2026")
                    .withStyle(style)) > secondSpan) {
                second = second.substring(0, second.length() - 1);
            }
            second = second.stripTrailing() + "\u2026";
        }
        // The second line types what remains after the first line's characters.
        int shown = Math.max(0, Math.min(second.length(), typed - (breakAt == 0 ? 0 : breakAt + 1)));
        if (shown > 0) {
            TextStyles.draw(graphics, Component.literal(second.substring(0, shown))
                            .withStyle(style),
                    Ui.snap(secondX), py, body, true);
        }
    }

    private static int fontWidth(Component component) {
        return TextStyles.font().width(component);
    }
}
