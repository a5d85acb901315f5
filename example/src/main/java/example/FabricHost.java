// The example host's Fabric mode: what Fabric Loader does for the entrypoints fabric.mod.json names
// (main, then client, once per game as Fabric does), what a server start does with Fabric API
// (commands, starting, started; stopped at the end), and the Fabric API events it invokes for each
// console verb. The play verbs that only mixins report are not available here.
package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class FabricHost extends Host {
    /** Entrypoints run once per game; every server started afterwards only gets the server events. */
    private static boolean initialized;

    @Override
    protected void boot() {
        JsonObject mod;
        try (Reader in = new InputStreamReader(FabricHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
            FabricLoader loader = FabricLoader.getInstance();
            loader.setConfigDir(Files.createDirectories(folder.resolve("config")));
            loader.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (!initialized) {
                initialized = true;
                for (var main : entrypoints.getAsJsonArray("main"))
                    ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                for (var client : entrypoints.getAsJsonArray("client"))
                    ((ClientModInitializer) Class.forName(client.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            // The mod's jar is also a data pack (data/ at its root).
            Path jar = Path.of(Class.forName(entrypoints.getAsJsonArray("main").get(0).getAsString())
                    .getProtectionDomain().getCodeSource().getLocation().toURI());
            server = new MinecraftServer(folder.resolve("world"), List.of(jar));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext(server.registryAccess()), Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        out.add("fabric: " + mod.get("name").getAsString() + " " + mod.get("version").getAsString() + " initialized");
    }

    @Override
    protected void shutdown() {
        server.stopServer();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    protected void ticked() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    protected void joined(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, p -> ServerPlayNetworking.send(player, p), server);
    }

    @Override
    protected void left(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
    }

    @Override
    protected boolean useEntity(ServerPlayer player, Entity entity) {
        return UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, entity,
                new EntityHitResult(entity)) != InteractionResult.PASS;
    }

    @Override
    protected boolean useBlock(ServerPlayer player, BlockHitResult hit) {
        return UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS;
    }

    @Override
    protected void useItem(ServerPlayer player) {
        UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND);
    }

    @Override
    protected void died(LivingEntity entity, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    @Override
    protected void damaged(LivingEntity entity, DamageSource source, float amount) {
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(entity, source, amount, amount, false);
    }

    @Override
    protected void converted(Mob from, Mob to, boolean cured) {
        ServerLivingEntityEvents.MOB_CONVERSION.invoker().onConversion(from, to);
    }

    @Override
    protected void reloaded() {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, server.getResourceManager(), true);
    }
}
