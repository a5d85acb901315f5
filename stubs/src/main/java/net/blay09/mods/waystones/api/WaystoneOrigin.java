// Stand-in for the Waystones API's WaystoneOrigin: how a waystone came to exist.
package net.blay09.mods.waystones.api;

public enum WaystoneOrigin {
    UNKNOWN,
    VILLAGE,
    WILDERNESS,
    PLAYER
}
