package net.zennonor.villagersremember;

import java.util.Optional;
import java.util.function.Consumer;

import net.blay09.mods.waystones.api.MutableWaystone;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneOrigin;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.api.event.GenerateWaystoneNameEvent;
import net.blay09.mods.waystones.core.WaystoneSyncManager;
import net.blay09.mods.waystones.store.SavedDataWaystonesStore;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * The actual contract with the Waystones mod. This is the only place where there is mention of
 * `net.blay09.mods.waystones`, it is never loaded unless that mod is present. If the mod changes
 * its API, it goes wrong only here, and nowhere else.
 */
final class BlayWaystonesImpl {

    /** Names newly generated village waystones after their village. */
    static void register() {
        GenerateWaystoneNameEvent.EVENT.register((Consumer<GenerateWaystoneNameEvent>) event -> {
            // With the setting off, the waystone keeps the name Waystones chose.
            if (!ErrandsConfig.INSTANCE.waystoneNames) {
                return;
            }
            Waystone waystone = event.getWaystone();
            // Only waystones generated in villages.
            if (waystone.getOrigin() != WaystoneOrigin.VILLAGE) {
                return;
            }
            // With no running server, the waystone keeps the name Waystones chose.
            MinecraftServer server = VillagersRemember.server();
            if (server == null) {
                return;
            }
            VillageRegistry registry = VillageRegistry.get(server);
            Optional<VillageRegistry.Village> village = registry.villageAt(waystone.getDimension(), waystone.getPos());
            if (village.isEmpty()) {
                return;
            }
            String name = Waystones.name(registry, village.get()).getString();
            event.setName(Component.literal(name));
            // The waystone id and the name given are stored so that sync can find it later and
            // tell whether someone renamed it.
            village.get().waystone = waystone.getWaystoneUid();
            village.get().waystoneName = name;
            registry.setDirty();
        });
    }

    /**
     * Reconciliation: renames a village's waystone when the name it should have changed, unless the
     * waystone has been renamed by someone else since.
     */
    static void sync(MinecraftServer server) {
        VillageRegistry registry = VillageRegistry.get(server);
        for (VillageRegistry.Village village : registry.all()) {
            // Villages without a linked waystone are skipped.
            if (village.waystone == null) {
                continue;
            }
            String wanted = Waystones.name(registry, village).getString();
            // Already carries the wanted name.
            if (wanted.equals(village.waystoneName)) {
                continue;
            }
            Optional<Waystone> found = WaystonesAPI.getWaystone(server, village.waystone);
            // Waystones that are gone or cannot be renamed are left alone, and the link is kept.
            if (found.isEmpty() || !(found.get() instanceof MutableWaystone mutable)) {
                continue;
            }
            // The waystone has been renamed since: the player's name wins.
            if (!found.get().getName().getString().equals(village.waystoneName)) {
                // The link is dropped, so this village never renames that waystone again.
                village.waystone = null;
                village.waystoneName = null;
                registry.setDirty();
                continue;
            }
            mutable.setName(Component.literal(wanted));
            village.waystoneName = wanted;
            registry.setDirty();
            // The waystone store is marked dirty so the new name is saved, and the update is sent
            // to every player.
            SavedDataWaystonesStore.get(server).setDirty();
            WaystoneSyncManager.sendWaystoneUpdateToAll(server, found.get());
        }
    }
}
