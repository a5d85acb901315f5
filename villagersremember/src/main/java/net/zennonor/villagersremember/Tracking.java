package net.zennonor.villagersremember;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Reacts to villager deaths, conversions and injuries: trust, village
 * residency and player reputation follow what happens to the villager.
 */
public final class Tracking {

    public static void onDeath(LivingEntity entity, DamageSource source) {
        // A player killing a villager loses reputation while the villager still belongs to its
        // village; resolving it afterwards would register the dead villager again.
        if (entity instanceof Villager dead && source.getEntity() instanceof ServerPlayer killer)
            penalize(killer, dead, ErrandsConfig.INSTANCE.killPenalty);
        if (entity instanceof Villager dead) {
            // Trust and village residency end with them.
            if (entity.level().getServer() != null) {
                Trust.lost(entity.level().getServer(), dead.getUUID());
                VillageRegistry.get(entity.level().getServer())
                        .removeResident(dead.getUUID());
            }
        }
        // A zombie villager's trust and residency end with it too.
        if (entity instanceof net.minecraft.world.entity.monster.zombie.ZombieVillager zv
                && entity.level().getServer() != null) {
            Trust.lost(entity.level().getServer(), zv.getUUID());
            VillageRegistry.get(entity.level().getServer()).removeResident(zv.getUUID());
        }
        // Any other player kill counts toward kill objectives and group orders.
        if (source.getEntity() instanceof ServerPlayer killer) {
            // Returns here, so killing a villager never counts toward kill objectives or group
            // orders.
            if (entity instanceof Villager) return;
            Actions.record(killer, Objective.Type.KILL, 1, o -> o.matchesEntity(entity.getType()));
            GroupOrder.kill(killer, entity);
        }
    }

    /**
     * Zombification and curing replace the villager with a new entity under a
     * new UUID, so the records keyed on the old UUID are moved to the new one.
     */
    public static void onConversion(net.minecraft.world.entity.Mob previous,
                                    net.minecraft.world.entity.Mob converted) {
        boolean zombified = previous instanceof Villager && converted instanceof net.minecraft.world.entity.monster.zombie.ZombieVillager;
        boolean cured = previous instanceof net.minecraft.world.entity.monster.zombie.ZombieVillager && converted instanceof Villager;
        MinecraftServer server = previous.level().getServer();
        // Only a villager turning into a zombie villager, or the reverse, moves records; any other
        // conversion is ignored.
        if ((!zombified && !cured) || server == null) return;
        // With an unchanged UUID the records already sit under the right key.
        if (previous.getUUID().equals(converted.getUUID())) return;

        ErrandsData.get(server).renameVillager(previous.getUUID(), converted.getUUID());

        VillageRegistry.get(server)
                .renameResident(previous.getUUID(), converted.getUUID());

        // Trust is not renamed like errands and residency; it receives only the new UUID and the
        // direction of the conversion.
        Trust.converted(server, converted.getUUID(), zombified);

        VillagersRemember.LOG.debug(
                "Villager {} is now {} ({})", previous.getUUID(), converted.getUUID(),
                zombified ? "zombified" : "cured");
    }

    /**
     * Every hit a non-creative player lands on a living villager costs
     * reputation, unless it was blocked or did no damage.
     */
    public static void onDamage(LivingEntity entity, DamageSource source, float baseDamage, float damageTaken, boolean blocked) {
        // Blocked hits, zero-damage hits and hits on a villager that is already dead cost nothing.
        if (blocked || damageTaken <= 0 || !entity.isAlive()) return;
        if (entity instanceof Villager villager && source.getEntity() instanceof ServerPlayer attacker) {
            if (attacker.isCreative()) return;
            penalize(attacker, villager, ErrandsConfig.INSTANCE.hitPenalty);
        }
    }

    private static void penalize(ServerPlayer player, Villager villager, int amount) {
        // A configured penalty of zero or less turns the penalty off.
        if (amount <= 0) return;
        ErrandsData data = ErrandsData.get(player.level().getServer());
        ErrandsData.PlayerState state = data.player(player.getUUID());
        // The cost applies both to the villager and to their village.
        Reputation.addVillager(state, player, villager.getUUID(), villager, -amount);
        Reputation.addVillage(state, ErrandGenerator.village(villager), -amount);
        // Marks the saved data as changed so the reputation loss is written out.
        data.setDirty();
    }
}
