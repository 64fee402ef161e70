/*
 * Edits and draws the roster search query, which lives in session state as s.state().search and is
 * only written through s.setSearch. The box keeps just a caret index, the last text it saw, and
 * focus timing. render reads the state to draw the frame, scroll the text and blink the beam.
 * mouseClicked, charTyped and keyPressed move the caret or rewrite the query, then store the
 * result in seen so caret() does not treat their own edit as an outside change. Typed input stops
 * at 64 characters and pasted text is truncated to 64.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The roster's native search text field: a sprite-framed input with a
 * spyglass glyph, caret navigation, a blinking beam and standard
 * clipboard/navigation shortcuts. The live roster query lives in the session.
 */
public final class SearchBox {

    private final RebirthSession s;
    private Rect rect = Rect.EMPTY;
    private boolean compactHint;
    private int caret = Integer.MAX_VALUE;   // Integer.MAX_VALUE → follow the text end
    /**
     * The text as last written or observed here; a mismatch with the session query means it was
     * changed elsewhere.
     */
    private String seen = "";
    /**
     * Origin of the blink cycle; edits reset it so the beam shows solid right after a keystroke.
     */
    private long focusedAt;
    private boolean wasFocused;
    private Component hint;

    public SearchBox(RebirthSession s) {
        this.s = s;
    }

    public void setRect(Rect r, boolean compact) {
        this.rect = r == null ? Rect.EMPTY : r;
        // The hint is looked up again only when compact mode flips or on the first call, not on
        // every layout.
        if (compactHint != compact || hint == null) {
            compactHint = compact;
            hint = RebirthText.tr(compact ? "registry.search.compact" : "registry.search");
        }
    }

    public Rect rect() {
        return rect;
    }

    private String text() {
        return s.state().search;
    }

    /** The caret clamped to the current text; follows the end after an outside change. */
    private int caret() {
        String t = text();
        // An outside change, such as the query being cleared elsewhere, parks the caret at the new
        // end.
        if (!t.equals(seen)) {
            seen = t;
            caret = t.length();
        }
        if (caret > t.length() || caret < 0) {
            caret = t.length();
        }
        return caret;
    }

    public void render(GuiGraphics g, int mx, int my) {
        if (rect.isEmpty()) {
            return;
        }
        boolean focused = s.state().searchFocused;
        // Only the unfocused-to-focused edge restarts the blink cycle.
        if (focused && !wasFocused) {
            focusedAt = s.now();
        }
        wasFocused = focused;
        Draw.sprite(g, SpriteFamilies.textField(focused), rect.x(), rect.y(), rect.w(), rect.h());
        Draw.sprite(g, RebirthArt.SEARCH_GLASS, rect.right() - 12, rect.y() + Math.round(rect.h() / 2f) - 4, 8, 8);
        int ex = rect.x() + 4;
        float ety = rect.y() + Math.round((rect.h() - 8) / 2f);
        // Width left for text after 4 px of left padding and 16 px reserved for the spyglass.
        int avail = rect.w() - 20;
        String full = text();
        Draw.clip(g, rect.x() + 2, rect.y(), rect.x() + 4 + avail, rect.bottom());
        try {
            if (full.isEmpty() && !focused) {
                TextStyles.draw(g, hint, ex, ety, 0xFF5D6386, false);
                // Returning inside the try still runs the finally, so the clip is always undone.
                return;
            }
            int caret = caret();
            int caretX = TextStyles.font().width(full.substring(0, caret));
            // Scrolls just enough to keep the caret 2 px inside the clip, e.g. avail 100 and
            // caretX 130 give offset 32, putting the beam at ex + 98 against a clip edge at ex +
            // 100.
            int offset = Math.max(0, caretX - avail + 2);
            TextStyles.draw(g, full, ex - offset, ety, 0xFFEFE6CF, true);
            // The phase advances every 500 ms and the beam draws on even phases; reduced motion
            // pins it at 0, so the beam stays lit.
            long phase = Motion.reduced() ? 0 : (s.now() - focusedAt) / 500;
            if (focused && phase % 2 == 0) {
                float cx = ex - offset + caretX;
                Draw.fill(g, cx, ety - 1f, cx + 1f, ety + 8f, 0xFFFFF1BF);
            }
        } finally {
            Draw.unclip(g);
        }
    }

    /** Returns true when the click landed on the field; a miss drops the focus. */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!rect.contains(mx, my)) {
            if (s.state().searchFocused) {
                s.focusSearch(false);
            }
            return false;
        }
        s.focusSearch(true);
        String full = text();
        // Click position relative to the unscrolled text start; the caret becomes the length of
        // the longest prefix that fits that width.
        int offset = (int) (mx - (rect.x() + 4));
        caret = TextStyles.font().plainSubstrByWidth(full, Math.max(0, offset)).length();
        // Marks the current text as seen so caret() keeps the clicked position instead of jumping
        // to the end.
        seen = full;
        focusedAt = s.now();
        return true;
    }

    /** Inserts one committed character. */
    public boolean charTyped(char c, int modifiers) {
        RebirthState st = s.state();
        // Control characters, undefined code points and Ctrl or Alt chords are refused here,
        // leaving shortcuts to keyPressed.
        if (c < 32 || c == 127 || RebirthSession.ctrl(modifiers)
                || (modifiers & GLFW.GLFW_MOD_ALT) != 0 || Character.isISOControl(c) || !Character.isDefined(c)) {
            return false;
        }
        if (!st.searchFocused) {
            s.focusSearch(true);
            // Typing into an unfocused box appends at the end of the query.
            caret = Integer.MAX_VALUE;
        }
        String full = text();
        // At the cap the character is swallowed: it is reported as handled but not inserted.
        if (full.length() >= 64) {
            return true;
        }
        int at = caret();
        s.setSearch(full.substring(0, at) + c + full.substring(at));
        seen = text();
        caret = at + 1;
        focusedAt = s.now();
        return true;
    }

    /** Handles editing, navigation and the clipboard while the field is focused. */
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!s.state().searchFocused) {
            return false;
        }
        String full = text();
        int at = caret();
        boolean ctrl = RebirthSession.ctrl(modifiers);
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (at > 0) {
                    // Ctrl deletes back to the word start, e.g. "ab cd" with the caret at 5
                    // becomes "ab ".
                    int from = ctrl ? wordStart(full, at) : at - 1;
                    s.setSearch(full.substring(0, from) + full.substring(at));
                    seen = text();
                    caret = from;
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (at < full.length()) {
                    int to = ctrl ? wordEnd(full, at) : at + 1;
                    s.setSearch(full.substring(0, at) + full.substring(to));
                    seen = text();
                    caret = at;
                }
                return true;
            }
            // Left and Right fall through to the blink reset and the final return true.
            case GLFW.GLFW_KEY_LEFT -> caret = ctrl ? wordStart(full, at) : Math.max(0, at - 1);
            case GLFW.GLFW_KEY_RIGHT -> caret = ctrl ? wordEnd(full, at) : Math.min(full.length(), at + 1);
            case GLFW.GLFW_KEY_HOME -> {
                caret = 0;
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                caret = full.length();
                return true;
            }
            default -> {
                // There is no selection range, so select-all only moves the caret to the end.
                if (Screen.isSelectAll(key)) {
                    caret = full.length();
                    return true;
                }
                if (Screen.isCopy(key)) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(full);
                    return true;
                }
                if (Screen.isCut(key)) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(full);
                    s.setSearch("");
                    seen = text();
                    caret = 0;
                    return true;
                }
                if (Screen.isPaste(key)) {
                    String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
                    if (clip != null && !clip.isEmpty()) {
                        StringBuilder b = new StringBuilder();
                        for (char c : clip.toCharArray()) {
                            // Newlines, tabs and other control characters are stripped from the
                            // clipboard text before insertion.
                            if (c >= 32 && c != 127 && !Character.isISOControl(c)) {
                                b.append(c);
                            }
                        }
                        String add = b.toString();
                        String next = full.substring(0, at) + add + full.substring(at);
                        if (next.length() > 64) {
                            next = next.substring(0, 64);
                        }
                        s.setSearch(next);
                        seen = text();
                        // Clamped because truncation to 64 may have cut off part of the pasted
                        // text.
                        caret = Math.min(next.length(), at + add.length());
                    }
                    return true;
                }
                return false;
            }
        }
        // Reached only by the Left and Right arrow keys.
        focusedAt = s.now();
        return true;
    }

    /**
     * Skips any spaces left of the caret, then the word before them, e.g. "ab  cd" at 4 goes to 2,
     * then to 0.
     */
    private static int wordStart(String t, int at) {
        int i = at;
        while (i > 0 && t.charAt(i - 1) == ' ') {
            i--;
        }
        while (i > 0 && t.charAt(i - 1) != ' ') {
            i--;
        }
        return i;
    }

    /**
     * Mirror of wordStart: skips spaces to the right, then the word, e.g. "ab cd" at 2 goes to 3,
     * then to 5.
     */
    private static int wordEnd(String t, int at) {
        int i = at;
        while (i < t.length() && t.charAt(i) == ' ') {
            i++;
        }
        while (i < t.length() && t.charAt(i) != ' ') {
            i++;
        }
        return i;
    }
}
