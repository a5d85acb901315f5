// Stand-in for Minecraft's VillagerType: the biome style of a villager, registered in BuiltInRegistries.VILLAGER_TYPE.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class VillagerType {
    public static final ResourceKey<VillagerType> DESERT = register("desert");
    public static final ResourceKey<VillagerType> JUNGLE = register("jungle");
    public static final ResourceKey<VillagerType> PLAINS = register("plains");
    public static final ResourceKey<VillagerType> SAVANNA = register("savanna");
    public static final ResourceKey<VillagerType> SNOW = register("snow");
    public static final ResourceKey<VillagerType> SWAMP = register("swamp");
    public static final ResourceKey<VillagerType> TAIGA = register("taiga");

    private VillagerType() {}

    /**
     * Registers each type when this class loads, while the game fills this registry in a separate
     * bootstrap step.
     */
    private static ResourceKey<VillagerType> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        BuiltInRegistries.VILLAGER_TYPE.register(id, new VillagerType());
        return ResourceKey.create(Registries.VILLAGER_TYPE, id);
    }
}
