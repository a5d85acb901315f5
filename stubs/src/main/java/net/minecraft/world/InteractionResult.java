// Stand-in for Minecraft's InteractionResult: the outcome of a use/interact action.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
