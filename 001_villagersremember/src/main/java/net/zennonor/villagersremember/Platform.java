package net.zennonor.villagersremember;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * The one dependency on the loader, inverted. Every shared class calls
 * {@link #get()}; each loader's entry point installs the services before
 * anything that needs them runs.
 */
public final class Platform {
    public interface Services {
        /** Where this loader keeps its config. */
        Path configDir();

        /** Whether a mod with this id is loaded. */
        boolean isModLoaded(String modId);

        /** Sends a packet on whatever transport the loader provides. */
        void send(ServerPlayer player, CustomPacketPayload payload);
    }

    /**
     * The loader entry point sets this once. get() fails fast when it has not run, rather than
     * handing out null.
     */
    private static Services services;

    /**
     * Replaces any earlier services without a check.
     */
    public static void set(Services s) { services = s; }

    public static Services get() {
        if (services == null) {
            throw new IllegalStateException("Villagers Remember: the loader entry point has not run");
        }
        return services;
    }

    private Platform() {}
}
