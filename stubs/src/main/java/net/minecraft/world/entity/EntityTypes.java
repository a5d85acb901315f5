// Stand-in for Minecraft's EntityTypes: the vanilla entity kinds, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6f, 1.95f);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, 0.6f, 1.95f);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6f, 1.95f);
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager", ZombieVillager::new, 0.6f, 1.95f);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new, 0, 0);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, 0.25f, 0.25f);

    static {
        // Each of these is a plain Mob with one 0.9 by 1.4 size, unlike Minecraft, where each kind
        // has its own class and dimensions.
        for (String name : ("cow sheep chicken pig wolf cat horse donkey mule llama rabbit fox goat mooshroom bee turtle axolotl"
                + " frog tadpole camel armadillo sniffer parrot ocelot panda polar_bear squid glow_squid cod salmon"
                + " tropical_fish pufferfish dolphin bat strider allay iron_golem snow_golem copper_golem").split(" "))
            register(name, Mob::new, 0.9f, 1.4f);
        // Each of these is a plain Monster with one size, unlike Minecraft's own classes and
        // dimensions.
        for (String name : ("skeleton stray bogged wither_skeleton creeper spider cave_spider enderman endermite silverfish"
                + " witch slime magma_cube blaze ghast phantom guardian elder_guardian pillager vindicator evoker vex"
                + " ravager piglin piglin_brute hoglin zoglin shulker breeze warden wither ender_dragon").split(" "))
            register(name, Monster::new, 0.6f, 1.95f);
        register("husk", Zombie::new, 0.6f, 1.95f);
        register("drowned", Zombie::new, 0.6f, 1.95f);
        // The undead tag is fixed in code here; Minecraft loads tag contents from data packs.
        java.util.List<EntityType<?>> undead = new java.util.ArrayList<>();
        for (String name : "zombie husk drowned zombie_villager skeleton stray bogged wither_skeleton phantom zoglin wither".split(" "))
            undead.add(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(name)));
        BuiltInRegistries.ENTITY_TYPE.bindTag(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                Identifier.withDefaultNamespace("undead")), undead);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    private EntityTypes() {}
}
