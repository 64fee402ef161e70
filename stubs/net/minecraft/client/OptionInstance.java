package net.minecraft.client;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;

import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.OptionInstance: one option value with its caption,
 * value list and change callback; {@link #createButton} gives a button that cycles the values.
 */
public final class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public static OptionInstance<Boolean> createBoolean(String captionKey, TooltipSupplier<Boolean> tooltip,
            boolean initialValue, Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(captionKey, tooltip,
                (caption, v) -> Component.translatable(v ? "options.on" : "options.off"),
                () -> List.of(Boolean.TRUE, Boolean.FALSE), initialValue, onValueUpdate);
    }

    public static OptionInstance<Boolean> createBoolean(String captionKey, boolean initialValue) {
        return createBoolean(captionKey, v -> null, initialValue, v -> { });
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        // A null or unchanged value is ignored here, and the value is not checked against the
        // value set, so any non-null value is stored and passed to the update callback; the game
        // instead checks the value against the value set and falls back to the initial value,
        // logging an error, when it is not allowed.
        if (newValue == null || newValue.equals(value)) return;
        value = newValue;
        onValueUpdate.accept(newValue);
    }

    public ValueSet<T> values() {
        return values;
    }

    public AbstractWidget createButton(Options options, int x, int y, int width) {
        return createButton(options, x, y, width, v -> { });
    }

    /**
     * The options argument is ignored in this stub, and a press does not save the options, whereas
     * the game saves them after each change made through the button.
     */
    public AbstractWidget createButton(Options options, int x, int y, int width, Consumer<T> onChange) {
        return new CycleButton(x, y, width, onChange);
    }

    /** The cycling button of an option: shows "caption: value", steps to the next value on press. */
    private final class CycleButton extends AbstractButton {
        private final Consumer<T> onChange;

        CycleButton(int x, int y, int width, Consumer<T> onChange) {
            super(x, y, width, 20, Component.empty());
            this.onChange = onChange;
            refresh();
        }

        private void refresh() {
            setMessage(CommonComponents.optionNameValue(caption, toString.toString(caption, value)));
            setTooltip(tooltip.apply(value));
        }

        @Override
        public void onPress() {
            List<T> list = values.valueList();
            if (list.isEmpty()) return;
            int at = list.indexOf(value);
            set(list.get((at + 1) % list.size()));
            onChange.accept(value);
            refresh();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /** The tooltip shown for a value. */
    @FunctionalInterface
    public interface TooltipSupplier<T> {
        @Nullable
        Tooltip apply(T value);
    }

    /** The button text for a value. */
    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    /** The values an option can take (the stand-in keeps them as a list). */
    @FunctionalInterface
    public interface ValueSet<T> {
        List<T> valueList();
    }

    /** A fixed list of values with their codec. */
    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
        @Override
        public List<T> valueList() {
            return values;
        }
    }
}
