// Stand-in for Minecraft's Potions: registers the vanilla potions in BuiltInRegistries.POTION.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Potions {
    static {
        // A trailing "+" also registers long_<name>, a "*" also strong_<name>.
        for (String name : ("water mundane thick awkward night_vision+ invisibility+ leaping+* fire_resistance+ swiftness+* "
                + "slowness+* turtle_master+* water_breathing+ healing* harming* poison+* regeneration+* strength+* weakness+ "
                + "luck slow_falling+ wind_charged weaving oozing infested").split(" ")) {
            String base = name.replaceAll("[+*]", "");
            register(base);
            if (name.contains("+")) register("long_" + base);
            if (name.contains("*")) register("strong_" + base);
        }
    }

    private static void register(String name) {
        // A potion here holds only its name, while Minecraft's potions also carry their mob
        // effects.
        BuiltInRegistries.POTION.register(Identifier.withDefaultNamespace(name), new Potion(name));
    }

    private Potions() {}
}
