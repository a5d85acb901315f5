// Stand-in for Minecraft's Resource: one file of a data pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(Path path) {
    public InputStream open() throws IOException { return Files.newInputStream(path); }

    public BufferedReader openAsReader() throws IOException { return Files.newBufferedReader(path, StandardCharsets.UTF_8); }
}
