// Stand-in for Minecraft's CriteriaTriggers: the shared advancement trigger instances.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();
    public static final ItemUsedOnLocationTrigger ITEM_USED_ON_BLOCK = new ItemUsedOnLocationTrigger();

    private CriteriaTriggers() {
    }
}
