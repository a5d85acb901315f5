// Stand-in for Minecraft's FixedFormat: shows a fixed text instead of the number.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record FixedFormat(Component value) implements NumberFormat {
    public MutableComponent format(int number) { return value.copy(); }
}
