// Stand-in for the Waystones mod's sync manager: records the waystone updates sent to all players.
package net.blay09.mods.waystones.core;

import java.util.ArrayList;
import java.util.List;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.server.MinecraftServer;

public final class WaystoneSyncManager {
    public static final List<Waystone> SENT = new ArrayList<>();

    public static void sendWaystoneUpdateToAll(MinecraftServer server, Waystone waystone) {
        SENT.add(waystone);
    }

    private WaystoneSyncManager() {
    }
}
