// Stand-in for Minecraft's CropBlock: a block that grows through ages up to a ripe one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
    private final IntegerProperty age;

    public CropBlock(IntegerProperty age) {
        super(age);
        this.age = age;
    }

    public int getMaxAge() {
        return age.max();
    }

    public int getAge(BlockState state) {
        return state.getValue(age);
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    /** Host set-up: this crop at the given age. */
    public BlockState getStateForAge(int value) {
        return defaultBlockState().setValue(age, value);
    }
}
