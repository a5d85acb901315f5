// Stand-in for the Waystones API's GenerateWaystoneNameEvent: listeners may replace the name of a newly generated waystone.
package net.blay09.mods.waystones.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.network.chat.Component;

public class GenerateWaystoneNameEvent {
    public static final Listeners EVENT = new Listeners();
    private final Waystone waystone;
    private Component name;

    public GenerateWaystoneNameEvent(Waystone waystone, Component name) {
        this.waystone = waystone;
        this.name = name;
    }

    public Waystone getWaystone() {
        return waystone;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public static final class Listeners {
        private final List<Consumer<GenerateWaystoneNameEvent>> listeners = new ArrayList<>();

        public void register(Consumer<GenerateWaystoneNameEvent> listener) {
            listeners.add(listener);
        }

        public GenerateWaystoneNameEvent fire(GenerateWaystoneNameEvent event) {
            listeners.forEach(l -> l.accept(event));
            return event;
        }
    }
}
