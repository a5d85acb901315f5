// Stand-in for the Waystones API's MutableWaystone: a waystone that can be renamed.
package net.blay09.mods.waystones.api;

import net.minecraft.network.chat.Component;

public interface MutableWaystone extends Waystone {
    void setName(Component name);
}
