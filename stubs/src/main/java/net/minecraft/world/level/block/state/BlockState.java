// Stand-in for Minecraft's BlockState: a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public record BlockState(Block getBlock, Map<IntegerProperty, Integer> values) {
    public boolean is(Block block) {
        return getBlock == block;
    }

    public boolean is(TagKey<Block> tag) {
        return getBlock.builtInRegistryHolder().is(tag);
    }

    public int getValue(IntegerProperty property) {
        Integer v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + getBlock);
        return v;
    }

    public BlockState setValue(IntegerProperty property, int value) {
        getValue(property);
        if (value < property.min() || value > property.max()) {
            throw new IllegalArgumentException(property.getName() + " out of range: " + value);
        }
        Map<IntegerProperty, Integer> copy = new HashMap<>(values);
        copy.put(property, value);
        // Each call builds a new record, but the game returns one shared cached state, so compare
        // states here with equals, not with ==.
        return new BlockState(getBlock, Map.copyOf(copy));
    }
}
