// Stand-in for Minecraft's ServerLevel: a Level owned by the server that ticks its villagers; sounds and particles go to its players' connections.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Only the clocks and each villager's AI step advance in this stub's tick, unlike Minecraft, whose
 * tick also runs all other entities, chunks, weather and more.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /** Called by the server each tick. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        setDayTime(super.getOverworldClockTime() + 1);
        for (Villager villager : getEntities(EntityTypes.VILLAGER, v -> true)) villager.customServerAiStep(this);
    }

    /** Every level follows the overworld's clock. */
    @Override
    public long getOverworldClockTime() {
        return server.overworld() == this ? super.getOverworldClockTime() : server.overworld().getOverworldClockTime();
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        double range = 16.0 * Math.max(volume, 1f);
        for (ServerPlayer p : players()) {
            if (p != except && p.distanceToSqr(new Vec3(x, y, z)) < range * range)
                p.connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, x, y, z, volume, pitch,
                        ThreadLocalRandom.current().nextLong()));
        }
    }

    /** Sends the particles to every player in this level; returns how many players got them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Every player in the level gets the particles whatever their distance, unlike Minecraft,
        // which skips players beyond its particle range.
        List<ServerPlayer> players = players();
        for (ServerPlayer p : players)
            p.connection.send(new ClientboundLevelParticlesPacket(particle, x, y, z, (float) xDist, (float) yDist,
                    (float) zDist, (float) speed, count));
        return players.size();
    }
}
