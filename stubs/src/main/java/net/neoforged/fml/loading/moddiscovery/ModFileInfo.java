// Stand-in for NeoForge's ModFileInfo: a mod file's mod id and version.
package net.neoforged.fml.loading.moddiscovery;

public record ModFileInfo(String modId, String versionString) {
}
