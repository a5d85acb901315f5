// Stand-in for NeoForge's FMLPaths: the game folders, settable by the host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
