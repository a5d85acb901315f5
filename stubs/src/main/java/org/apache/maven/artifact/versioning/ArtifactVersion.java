// Stand-in for Maven's ArtifactVersion, as NeoForge hands it out: a version whose text is its toString().
package org.apache.maven.artifact.versioning;

public record ArtifactVersion(String version) {
    @Override
    public String toString() {
        return version;
    }
}
