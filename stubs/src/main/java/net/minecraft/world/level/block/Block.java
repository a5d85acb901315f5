// Stand-in for Minecraft's Block: a registered block type with its default state and item.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class Block extends BlockBehaviour {
    private final BlockState defaultState;
    Holder.Reference<Block> holder;
    /** The item id this block drops as, which may differ from the block id (carrots -> carrot). */
    Identifier item;

    /** Every property starts at its minimum. */
    public Block(IntegerProperty... properties) {
        Map<IntegerProperty, Integer> values = new HashMap<>();
        for (IntegerProperty p : properties) values.put(p, p.min());
        defaultState = new BlockState(this, Map.copyOf(values));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return holder;
    }

    public Item asItem() {
        return BuiltInRegistries.ITEM.getOptional(item).orElse(Items.AIR);
    }

    /** Drops a stack at the block's position as an item entity. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        ItemEntity item = EntityTypes.ITEM.create(level, EntitySpawnReason.NATURAL);
        item.setItem(stack);
        item.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        level.addFreshEntity(item);
    }

    public String getDescriptionId() {
        Identifier id = holder.key().location();
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return "Block{" + (holder == null ? "?" : holder.key().location()) + "}";
    }
}
