// Stand-in for Minecraft's BuiltInRegistries: the static registries, filled by the classes holding their constants.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * Starts empty and fills on the first lookup, unlike Minecraft, which fills and freezes its
     * built-in registries during bootstrap.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, "net.minecraft.world.item.Items");
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE,
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.EntityTypes");
    public static final Registry<Potion> POTION = new Registry<>(Registries.POTION, "net.minecraft.world.item.alchemy.Potions");
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<VillagerType> VILLAGER_TYPE = new Registry<>(Registries.VILLAGER_TYPE, "net.minecraft.world.entity.npc.villager.VillagerType");
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>(Registries.VILLAGER_PROFESSION,
            "net.minecraft.world.entity.npc.villager.VillagerProfession");
}
