// Stand-in for Paper's DatapackRegistrar: records the data packs discovered, for the host to load.
package io.papermc.paper.datapack;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;

public class DatapackRegistrar {
    public record Pack(URI uri, String id, Component title, boolean autoEnableOnServerStart) {}

    public final List<Pack> packs = new ArrayList<>();

    /**
     * Unlike Paper, this stub never opens the URI and returns nothing; it only records the
     * arguments.
     */
    public void discoverPack(URI uri, String id, Consumer<Configurer> configurer) throws IOException {
        Configurer c = new Configurer();
        configurer.accept(c);
        packs.add(new Pack(uri, id, c.title, c.autoEnable));
    }

    public static final class Configurer {
        private Component title;
        private boolean autoEnable;

        public Configurer title(Component title) {
            this.title = title;
            return this;
        }

        public Configurer autoEnableOnServerStart(boolean autoEnable) {
            this.autoEnable = autoEnable;
            return this;
        }
    }
}
