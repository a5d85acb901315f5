package net.zennonor.villagersremember;

import net.minecraft.server.MinecraftServer;

/** Touching another mod's source is how you break it, so here it is checked and called, not imported. */
public final class BlayWaystones {

    /**
     * Checked once, when this class is loaded.
     */
    public static final boolean LOADED = Platform.get().isModLoaded("waystones");

    /** A versioning mixup is not allowed to take the tick loop down with it. */
    private static boolean broken;

    /** Registers the Waystones naming hook, if Waystones is loaded. */
    public static void register() {
        if (!LOADED) {
            return;
        }
        try {
            // Not fatal if it fails.
            BlayWaystonesImpl.register();
        } catch (LinkageError | RuntimeException e) {
            // LinkageError covers classes or methods of the other mod that are missing or have
            // changed.
            off(e);
        }
    }

    /** Brings already existing waystones up to date with their villages. */
    public static void sync(MinecraftServer server) {
        // After one failure, sync stays off until restart.
        if (!LOADED || broken) {
            return;
        }
        try {
            BlayWaystonesImpl.sync(server);
        } catch (LinkageError | RuntimeException e) {
            off(e);
        }
    }

    static void off(Throwable e) {
        broken = true;
        VillagersRemember.LOG.warn("Waystones support turned off, this version of Waystones is not supported: {}",
                e.toString());
    }
}
