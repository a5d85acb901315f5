// Stand-in for NeoForge's LoadingModList: the mod files found at start, by mod id; the host adds them.
package net.neoforged.fml.loading;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private final Map<String, ModFileInfo> files = new HashMap<>();

    public void add(ModFileInfo file) {
        files.put(file.modId(), file);
    }

    public ModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }
}
