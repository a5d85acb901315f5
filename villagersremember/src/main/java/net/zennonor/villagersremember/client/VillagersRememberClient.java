/*
 * Sets up the client once at startup. It gives ClientPlatform two Fabric networking callbacks, for
 * checking and for sending custom payloads. It routes incoming ConfigSync.Settings payloads to an
 * open SettingsScreen. It also registers a client command that opens that screen.
 */
package net.zennonor.villagersremember.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.zennonor.villagersremember.ConfigSync;

public class VillagersRememberClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Installed first, as on NeoForge, so the settings screen can reach the server.
        ClientPlatform.set(new ClientPlatform.Services() {
            @Override
            public boolean canSend(CustomPacketPayload.Type<?> type) {
                return ClientPlayNetworking.canSend(type);
            }

            @Override
            public void send(CustomPacketPayload payload) {
                ClientPlayNetworking.send(payload);
            }
        });
        // Forward synced settings to the settings screen if it is currently open
        ClientPlayNetworking.registerGlobalReceiver(ConfigSync.Settings.TYPE, (payload, context) -> {
            // Settings that arrive while another screen or no screen is shown are dropped, not
            // stored.
            if (context.client().gui.screen() instanceof SettingsScreen screen) {
                screen.receive(payload);
            }
        });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("villagersremember").executes(c -> {
                var client = c.getSource().getClient();
                // Opening is scheduled on the client instead of done during command execution;
                // null is passed where Mod Menu would pass its own screen.
                client.schedule(() -> client.gui.setScreen(new SettingsScreen(null)));
                // Returning 1 reports a single success to Brigadier.
                return 1;
            }));
        });
    }
}
