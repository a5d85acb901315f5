// Stand-in for NeoForge's FMLLoader: the running loader and the list of mods it loaded.
package net.neoforged.fml.loading;

public class FMLLoader {
    private static final FMLLoader CURRENT = new FMLLoader();
    private final LoadingModList loadingModList = new LoadingModList();

    public static FMLLoader getCurrent() {
        return CURRENT;
    }

    public LoadingModList getLoadingModList() {
        return loadingModList;
    }
}
