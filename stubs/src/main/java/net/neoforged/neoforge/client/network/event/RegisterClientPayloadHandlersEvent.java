// Stand-in for NeoForge's RegisterClientPayloadHandlersEvent: the client adds handlers for clientbound payloads.
package net.neoforged.neoforge.client.network.event;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class RegisterClientPayloadHandlersEvent extends Event {
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        NetworkRegistry.register(false, type, null, handler);
    }
}
