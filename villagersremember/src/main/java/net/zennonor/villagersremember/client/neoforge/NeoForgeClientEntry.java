/*
 * Connects the mod's client code to NeoForge when the client loads the mod. It installs a
 * ClientPlatform.Services that sends payloads to the server, registers SettingsScreen as the mod's
 * config screen, and handles incoming ConfigSync.Settings payloads. It also adds a client command
 * that opens SettingsScreen. Settings payloads only reach a SettingsScreen that is open when they
 * arrive.
 */
package net.zennonor.villagersremember.client.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.zennonor.villagersremember.ConfigSync;
import net.zennonor.villagersremember.client.ClientPlatform;
import net.zennonor.villagersremember.client.SettingsScreen;

/**
 * Client-only wiring for NeoForge: the loader's config-screen hook, the opener command, and
 * receipt of the server's settings. Loaded solely on the physical client, so nothing here ever
 * reaches a dedicated server.
 */
@Mod(value = "villagersremember", dist = Dist.CLIENT)
public final class NeoForgeClientEntry {

    public NeoForgeClientEntry(IEventBus modBus, ModContainer container) {
        ClientPlatform.set(new ClientPlatform.Services() {
            @Override
            public boolean canSend(CustomPacketPayload.Type<?> type) {
                // The connection can be null when no server session exists. canSend then returns
                // false instead of throwing; otherwise it asks whether the server has a channel
                // for this payload type.
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                return connection != null && connection.hasChannel(type);
            }

            @Override
            public void send(CustomPacketPayload payload) {
                ClientPacketDistributor.sendToServer(payload);
            }
        });

        // The factory ignores the mod argument and passes the parent screen to SettingsScreen; the
        // command below passes null instead.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (mod, parent) -> new SettingsScreen(parent));

        modBus.addListener(RegisterClientPayloadHandlersEvent.class, event -> event.register(
                ConfigSync.Settings.TYPE,
                (payload, context) -> {
                    // A payload that arrives while no SettingsScreen is shown is dropped rather
                    // than stored.
                    if (Minecraft.getInstance().gui.screen() instanceof SettingsScreen screen) {
                        screen.receive(payload);
                    }
                }));

        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, event ->
                event.getDispatcher().register(Commands.literal("villagersremember")
                        .executes(ctx -> {
                            Minecraft mc = Minecraft.getInstance();
                            // schedule queues the screen change as a task on the client thread
                            // instead of setting it inside the command callback. Returning 1
                            // reports one success to Brigadier.
                            mc.schedule(() -> mc.gui.setScreen(new SettingsScreen(null)));
                            return 1;
                        })));
    }
}
