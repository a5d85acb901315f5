// Stand-in for NeoForge's IModInfo: a mod's declared details.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

@FunctionalInterface
public interface IModInfo {
    ArtifactVersion getVersion();
}
