// Stand-in for Minecraft's ServerFunctionManager: the names of the packs' data/<ns>/function/**.mcfunction files.
package net.minecraft.server;

import java.util.Set;
import java.util.TreeSet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerFunctionManager {
    private final Set<Identifier> names = new TreeSet<>();

    ServerFunctionManager(ResourceManager resources) {
        // Keeps names only; Minecraft parses each function too.
        MinecraftServer.forEachFile(resources, "function", ".mcfunction", (id, resource) -> names.add(id));
    }

    public Iterable<Identifier> getFunctionNames() { return names; }
}
