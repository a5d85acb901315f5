// Stand-in for NeoForge's ModContainer: a loaded mod's id, version and the extension points it registered.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;

public class ModContainer {
    private final String modId;
    private final IModInfo info;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    /**
     * Built from a bare id and version here, unlike NeoForge, whose abstract container takes the
     * mod's IModInfo.
     */
    public ModContainer(String modId, String version) {
        this.modId = modId;
        ArtifactVersion v = new ArtifactVersion(version);
        this.info = () -> v;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return info;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
