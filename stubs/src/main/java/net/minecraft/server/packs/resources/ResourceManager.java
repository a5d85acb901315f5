// Stand-in for Minecraft's ResourceManager: the data files of the pack roots (folders, or jar/zip files), later roots winning.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/**
 * A class that reads folders and zip files directly, whereas Minecraft's ResourceManager is an
 * interface over loaded packs.
 */
public class ResourceManager {
    private final List<Path> roots = new ArrayList<>();

    public ResourceManager(List<Path> packRoots) {
        try {
            for (Path p : packRoots)
                roots.add(Files.isRegularFile(p) ? FileSystems.newFileSystem(p).getPath("/") : p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Files under data/<namespace>/<dir>/, keyed <namespace>:<dir>/<relative path>. */
    public Map<Identifier, Resource> listResources(String dir, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new LinkedHashMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = base.relativize(f).toString().replace('\\', '/');
                            Identifier id = Identifier.tryParse(ns.getFileName().toString().replace("/", "") + ":" + dir + "/" + rel);
                            if (id != null && filter.test(id)) out.put(id, new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
