// Stand-in for Fabric Loader: the config folder and the loaded mods, both set by the host.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path configDir = Path.of("config");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    /**
     * Fabric Loader discovers mods itself; here the host adds each one, with only an id and
     * version.
     */
    public void addMod(String id, String version) {
        record Meta(String getId, Version getVersion) implements ModMetadata { }
        ModMetadata meta = new Meta(id, () -> version);
        mods.put(id, () -> meta);
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
