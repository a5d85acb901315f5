package net.zennonor.villagersremember.client;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The second loader seam, client side: {@code canSend} checks whether a payload
 * type can be sent. Installed by each loader's client entry point before any
 * client code runs.
 */
public final class ClientPlatform {
    public interface Services {
        /**
         * Checked before send for the same payload type.
         */
        boolean canSend(CustomPacketPayload.Type<?> type);

        void send(CustomPacketPayload payload);
    }

    /**
     * Null until the client entry point calls set; get() throws instead of returning null.
     */
    private static Services services;

    public static void set(Services s) { services = s; }

    public static Services get() {
        if (services == null) {
            throw new IllegalStateException("Villagers Remember: the client entry point has not run");
        }
        return services;
    }

    private ClientPlatform() {}
}
