// Stand-in for Minecraft's VillagerProfession: a villager's job, registered in BuiltInRegistries.VILLAGER_PROFESSION.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only a name is held here; Minecraft's VillagerProfession also holds job-site tests, requested
 * items, secondary points of interest and a work sound.
 */
public record VillagerProfession(Component name) {
    public static final ResourceKey<VillagerProfession> NONE = register("none");
    public static final ResourceKey<VillagerProfession> ARMORER = register("armorer");
    public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer");
    public static final ResourceKey<VillagerProfession> CLERIC = register("cleric");
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer");
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman");
    public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher");
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian");
    public static final ResourceKey<VillagerProfession> MASON = register("mason");
    public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit");
    public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith");
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith");

    private static ResourceKey<VillagerProfession> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        BuiltInRegistries.VILLAGER_PROFESSION.register(id, new VillagerProfession(Component.translatable("entity.minecraft.villager." + name)));
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, id);
    }
}
