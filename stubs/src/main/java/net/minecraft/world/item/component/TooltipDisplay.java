// Stand-in for Minecraft's TooltipDisplay: which components an item's tooltip hides.
package net.minecraft.world.item.component;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.SequencedSet;
import net.minecraft.core.component.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, SequencedSet<DataComponentType<?>> hiddenComponents) {
    public TooltipDisplay { hiddenComponents = Collections.unmodifiableSequencedSet(new LinkedHashSet<>(hiddenComponents)); }

    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());

    public TooltipDisplay withHidden(DataComponentType<?> type, boolean hidden) {
        var set = new LinkedHashSet<>(hiddenComponents);
        if (hidden) set.add(type); else set.remove(type);
        return new TooltipDisplay(hideTooltip, set);
    }
}
