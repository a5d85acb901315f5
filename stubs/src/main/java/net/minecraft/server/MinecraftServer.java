// Stand-in for Minecraft's MinecraftServer: a world folder, data pack roots, three levels, players and server-wide data; ticked by the host.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOG = LoggerFactory.getLogger(MinecraftServer.class);
    private static MinecraftServer running;
    private final Path worldDir;
    private final ResourceManager resourceManager;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final DimensionDataStorage dataStorage;
    // As the game's server scoreboard, it sends every team change to the players.
    private final Scoreboard scoreboard = new Scoreboard() {
        @Override
        public void onTeamChanged(net.minecraft.world.scores.PlayerTeam team) {
            for (var p : playerList.getPlayers()) p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket(
                    team.getName(), team.getPlayerPrefix(), List.copyOf(team.getPlayers())));
        }
    };
    private final CommandStorage commandStorage;
    private final Commands commands = new Commands();
    private final Services services = new Services(new Services.NameCache());
    private ServerAdvancementManager advancements;
    private ServerFunctionManager functions;
    private ReloadableServerRegistries registries;
    private int tickCount;
    /** The owner of a single-player world; null on a dedicated server. */
    public NameAndId singleplayerOwner;

    /** Pack roots are folders or jar/zip files that hold data/<namespace>/...; later ones override earlier ones. */
    public MinecraftServer(Path worldDir, List<Path> dataPackRoots) {
        this.worldDir = worldDir;
        this.resourceManager = new ResourceManager(dataPackRoots);
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        this.commandStorage = new CommandStorage(worldDir.resolve("data").resolve("command_storage.dat"));
        // Creates only these three levels; Minecraft also creates a level for each dimension a
        // data pack defines.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        reloadResources();
        running = this;
    }

    public static MinecraftServer getServer() { return running; }

    /** Reads advancements, functions and loot tables from the packs again. */
    public void reloadResources() {
        // Reloads at once on the calling thread; Minecraft's reloadResources runs asynchronously
        // and returns a future.
        advancements = new ServerAdvancementManager(resourceManager);
        functions = new ServerFunctionManager(resourceManager);
        registries = new ReloadableServerRegistries(resourceManager);
    }

    /** One server tick: the tick count and every level's time advance. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Writes the saved data, the command storage and the players' advancements, and stops being the running server. */
    public void stopServer() {
        dataStorage.saveAndJoin();
        commandStorage.save();
        playerList.saveAll();
        if (running == this) running = null;
    }

    public int getTickCount() { return tickCount; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public ServerFunctionManager getFunctions() { return functions; }

    public ReloadableServerRegistries reloadableRegistries() { return registries; }

    /**
     * Always the fixed DEFAULT here; Minecraft returns the registries loaded for the world.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.DEFAULT; }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() {
        // Placed at the origin; Minecraft places the server's source at the overworld spawn point.
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, null, new PermissionSet(4));
    }

    public Scoreboard getScoreboard() { return scoreboard; }

    public CommandStorage getCommandStorage() { return commandStorage; }

    public Services services() { return services; }

    public boolean isSingleplayerOwner(NameAndId player) { return player.equals(singleplayerOwner); }

    public PermissionSet getProfilePermissions(NameAndId player) {
        return new PermissionSet(playerList.getOpLevel(player.id()));
    }

    interface FileReader {
        void read(Identifier id, Resource resource) throws Exception;
    }

    /** Reads each data/<ns>/<dir>/<path><ext> file as id <ns>:<path>; a bad file is logged and skipped. */
    static void forEachFile(ResourceManager resources, String dir, String ext, FileReader reader) {
        resources.listResources(dir, id -> id.getPath().endsWith(ext)).forEach((file, resource) -> {
            String path = file.getPath();
            try {
                reader.read(Identifier.fromNamespaceAndPath(file.getNamespace(),
                        path.substring(dir.length() + 1, path.length() - ext.length())), resource);
            } catch (Exception e) {
                LOG.warn("Skipping {}: {}", file, e.toString());
            }
        });
    }
}
