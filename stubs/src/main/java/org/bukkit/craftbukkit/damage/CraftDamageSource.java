// Stand-in for CraftBukkit's CraftDamageSource: a Bukkit damage source backed by a Minecraft one.
package org.bukkit.craftbukkit.damage;

import net.minecraft.world.damagesource.DamageSource;

public class CraftDamageSource implements org.bukkit.damage.DamageSource {
    private final DamageSource source;

    public CraftDamageSource(DamageSource source) {
        this.source = source;
    }

    public DamageSource getHandle() { return source; }
}
