// Stand-in for Fabric API's ServerLivingEntityEvents: deaths, damage taken and mob conversions on the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(l -> (e, s) -> l.forEach(c -> c.afterDeath(e, s)));
    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(l -> (e, s, base, taken, blocked) ->
            l.forEach(c -> c.afterDamage(e, s, base, taken, blocked)));
    public static final Event<MobConversion> MOB_CONVERSION = new Event<>(l -> (from, to, params) ->
            l.forEach(c -> c.onConversion(from, to, params)));

    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }

    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    public interface MobConversion {
        void onConversion(Mob previous, Mob converted, ConversionParams conversionContext);
    }

    private ServerLivingEntityEvents() {
    }
}
