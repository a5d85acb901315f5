// Stand-in for Minecraft's scoreboard Objective: a named, titled score column.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final Component displayName;
    private final NumberFormat numberFormat;

    /**
     * Only the name, title and number format are kept, and the other arguments are dropped, while
     * the game's objective stores them.
     */
    public Objective(Scoreboard scoreboard, String name, ObjectiveCriteria criteria, Component displayName,
                     ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        this.name = name;
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
    public NumberFormat numberFormat() { return numberFormat; }
}
