// Stand-in for Minecraft's CycleButton: steps through a list of values on each press and reports the change.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final boolean onlyValue;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> b, OnValueChange<T> onChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = b.values;
        this.toText = b.toText;
        this.onlyValue = b.onlyValue;
        this.onChange = onChange;
        setValue(b.initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText, T initial) {
        return new Builder<>(toText, initial);
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(v -> Component.translatable(v ? "options.on" : "options.off"), initial)
                .withValues(List.of(true, false));
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        // Joins name and value with a literal ": ", where the game uses a translated name-value
        // pattern.
        message = onlyValue ? toText.apply(value) : createNarrationMessage();
    }

    @Override
    public Component createNarrationMessage() {
        return name.copy().append(": ").append(toText.apply(value));
    }

    /** A click: moves to the next value, wrapping around, and reports it. */
    public void onPress() {
        if (!active || !visible) return;
        // Always steps forward; the game steps back when Shift is held.
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        onChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final T initial;
        private List<T> values = List.of();
        private boolean onlyValue;

        Builder(Function<T, Component> toText, T initial) {
            this.toText = toText;
            this.initial = initial;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> displayOnlyValue() {
            onlyValue = true;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, width, height, name, this, onChange);
        }
    }
}
