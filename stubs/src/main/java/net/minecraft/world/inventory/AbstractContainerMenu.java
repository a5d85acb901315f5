// Stand-in for Minecraft's AbstractContainerMenu: an open container screen's id, state id and slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.SimpleContainer;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private int stateId;

    /** Gives the menu one slot per slot of a new container of the given size. */
    protected AbstractContainerMenu(int containerId, int size) {
        this.containerId = containerId;
        SimpleContainer container = new SimpleContainer(size);
        for (int i = 0; i < size; i++) {
            Slot slot = new Slot(container, i, 0, 0);
            slot.index = i;
            slots.add(slot);
        }
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }
}
