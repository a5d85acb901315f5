// Stand-in for Minecraft's BlankFormat: shows no number.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum BlankFormat implements NumberFormat {
    INSTANCE;

    public MutableComponent format(int number) { return Component.empty(); }
}
