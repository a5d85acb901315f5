// Stand-in for the Waystones API: finds waystones by id, and lets the host generate one (naming it through the name event).
package net.blay09.mods.waystones.api;

import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.waystones.api.event.GenerateWaystoneNameEvent;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.blay09.mods.waystones.store.SavedDataWaystonesStore;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class WaystonesAPI {
    public static Optional<Waystone> getWaystone(MinecraftServer server, UUID uid) {
        return SavedDataWaystonesStore.get(server).getWaystoneById(uid);
    }

    /** As when a waystone generates in the world: default name "Waystone", then the name event decides. */
    public static Waystone generateWaystone(MinecraftServer server, ResourceKey<Level> dimension, BlockPos pos, WaystoneOrigin origin) {
        WaystoneImpl waystone = new WaystoneImpl(UUID.randomUUID(), origin, dimension, pos, Component.literal("Waystone"));
        waystone.setName(GenerateWaystoneNameEvent.EVENT.fire(new GenerateWaystoneNameEvent(waystone, waystone.getName())).getName());
        SavedDataWaystonesStore.get(server).add(waystone);
        return waystone;
    }

    private WaystonesAPI() {
    }
}
