// Stand-in for Minecraft's Entity: identity, type, level, position, name, tags, passengers and synched data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    // Private as in the game; reached only through the mod's accessor mixin.
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = SynchedEntityData.defineId(Entity.class);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = SynchedEntityData.defineId(Entity.class);

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    protected final SynchedEntityData entityData = new SynchedEntityData();
    protected final RandomSource random = RandomSource.create();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        entityData.define(DATA_CUSTOM_NAME, Optional.empty()).define(DATA_CUSTOM_NAME_VISIBLE, false);
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    /**
     * Fixed by the type here; in Minecraft it follows the entity's current dimensions, which pose
     * and scale can change.
     */
    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() {
        double w = type.width() / 2;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean hasCustomName() { return entityData.get(DATA_CUSTOM_NAME).isPresent(); }
    public Component getCustomName() { return entityData.get(DATA_CUSTOM_NAME).orElse(null); }
    public void setCustomName(Component name) { entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name)); }
    public void setCustomNameVisible(boolean visible) { entityData.set(DATA_CUSTOM_NAME_VISIBLE, visible); }
    public Component getName() { return hasCustomName() ? getCustomName() : type.getDescription(); }

    public Set<String> entityTags() { return tags; }
    /**
     * No limit here; Minecraft's addTag refuses new tags once an entity has 1024.
     */
    public boolean addTag(String tag) { return tags.add(tag); }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    /**
     * Always mounts and returns nothing, unlike Minecraft, whose startRiding returns a boolean and
     * refuses some mounts, such as an entity riding itself.
     */
    public void startRiding(Entity vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        stopRiding();
        for (Entity p : getPassengers()) p.stopRiding();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public enum RemovalReason { KILLED, DISCARDED }
}
