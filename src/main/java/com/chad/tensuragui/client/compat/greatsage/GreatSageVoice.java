/*
 * Renders a language-choice panel over a host screen using GreatSageVoiceLayout, returning false
 * when the interface is disabled so the screen draws itself. The question line is made once per
 * screen and kept in a weak map, so its typing continues across frames and is dropped with the
 * screen. The selected choice is read by reflection from the screen's highlighted field, and its
 * enum ordinal indexes NAMES.
 */
package com.chad.tensuragui.client.compat.greatsage;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.widget.CrystalKeySkin;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.SagePanelSkin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Draws Great Sage's voice language choice. */
public final class GreatSageVoice {
    /**
     * Weak keys let closed screens and their lines be collected.
     */
    private static final Map<Screen, SageLine> QUESTIONS = new WeakHashMap<>();
    /**
     * NAMES and CODES share an order, which must match the ordinals of the screen's highlighted
     * enum.
     */
    private static final String[] NAMES = {"English", "Fran\u00e7ais", "Espa\u00f1ol"};
    private static final String[] CODES = {"EN", "FR", "ES"};
    /**
     * Cached field, looked up again whenever a screen of a different class is drawn.
     */
    private static Field highlighted;

    private GreatSageVoice() {
    }

    public static GreatSageVoiceLayout layout(Screen screen) {
        return GreatSageVoiceLayout.of(screen.width, screen.height);
    }

    public static Component text(String key) {
        return Component.translatable("tensura_gui.sage.voice." + key);
    }

    public static boolean render(GuiGraphics graphics, Screen screen, int mouseX, int mouseY) {
        if (!InterfaceClientConfig.enabled()) {
            return false;
        }
        GreatSageVoiceLayout layout = layout(screen);
        Rect panel = layout.panel();
        SagePanelSkin.backdrop(graphics, screen.width, screen.height);
        SagePanelSkin.panel(graphics, panel, 1f);
        CrystalKeySkin.lettering(graphics, Component.translatable("greatsage.menu.title"),
                panel.x() + 20, panel.y() + 17, panel.w() - 40, 9.5f, UiFonts.Family.DISPLAY,
                0xFF8FF3FF, true, true);
        CrystalKeySkin.lettering(graphics, text("title"), panel.x() + 20, panel.y() + 37,
                panel.w() - 40, 20f, UiFonts.Family.DISPLAY, 0xFFD8F6FF, true, true);
        SageLine line = QUESTIONS.computeIfAbsent(screen, ignored -> {
            SageLine created = new SageLine();
            created.setContext(SageLine.Prefix.QUESTION, text("question"));
            return created;
        });
        Rect question = layout.question();
        CrystalKeySkin.statement(graphics, line, question.x(), question.y(), question.w(), 11f,
                UiFonts.Family.BASKERVILLE, 1f);
        SagePanelSkin.paragraph(graphics, text("body"), layout.body(), 11f, 0xFFA9B7CC);
        // -1 marks no choice as selected.
        int selected = highlighted(screen);
        for (int index = 0; index < NAMES.length; index++) {
            Rect choice = layout.choice(index);
            SagePanelSkin.choice(graphics, choice, Component.literal(NAMES[index]),
                    selected == index ? text("selected") : Component.literal(CODES[index]),
                    selected == index, choice.contains(mouseX, mouseY), 1f);
        }
        SagePanelSkin.paragraph(graphics, Component.translatable("greatsage.voice.language.footer"),
                layout.footer(), 9f, 0xFF788398);
        Rect later = layout.later();
        CrystalKeySkin.lettering(graphics, Component.translatable("greatsage.voice.language.later"),
                later.x(), later.centerY(), later.w(), 12f, UiFonts.Family.DISPLAY,
                later.contains(mouseX, mouseY) ? 0xFF8FF3FF : 0xFFA9B7CC, true, true);
        return true;
    }

    private static int highlighted(Screen screen) {
        try {
            if (highlighted == null || highlighted.getDeclaringClass() != screen.getClass()) {
                highlighted = screen.getClass().getDeclaredField("highlighted");
                highlighted.setAccessible(true);
            }
            // Any lookup, access or cast failure, or a null value, gives -1 rather than breaking
            // the render.
            return ((Enum<?>) highlighted.get(screen)).ordinal();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return -1;
        }
    }
}
