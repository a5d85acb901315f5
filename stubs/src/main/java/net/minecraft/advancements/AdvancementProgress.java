// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has completed.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    public boolean grantProgress(String criterion) {
        return advancement.criteria().contains(criterion) && completed.add(criterion);
    }

    public Iterable<String> getCompletedCriteria() { return completed; }

    /**
     * Minecraft instead checks requirement groups, any one criterion of which meets its group.
     */
    public boolean isDone() { return !advancement.criteria().isEmpty() && completed.containsAll(advancement.criteria()); }
}
