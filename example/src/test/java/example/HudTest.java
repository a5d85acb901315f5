/*
 * Walks an admin through finding a village and checks what the mod puts in view. It checks the
 * marker and name entities the villager carries, the discovery title and the sidebar for a given
 * errand. It also checks the ready title, and that the sidebar is hidden after a reset and both
 * entities are removed once the player moves away.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J17: the sidebar tracker, the villagers' markers, names and nameplates, and the titles. */
class HudTest extends HostTest {

    @Test
    void markersNamesTrackerAndTitlesFollowThePlayer() {
        start("paper");
        run("join Steve admin");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        List<String> out = run("tick 100");
        has(out, "marker #3 added: text_display at 5, 65, 5");
        has(out, "entity #3 data: 3 | ! |");
        has(out, "entity " + villager + " data: " + name(villager) + " | false");
        has(out, "entity #5 data: 3 | " + name(villager));
        has(out, "entity " + villager + " carries [3, 5]");
        has(out, "title: Village discovered");
        out = run("/errands give Steve 1 " + resident(villager) + " deliver.bread");
        has(out, "sidebar:");
        has(out, "Bring item.minecraft.bread");
        out = run("give minecraft:bread 20", "tick 20");
        has(out, "title: Errand ready");
        // Once the 20 bread meet the errand, the marker's middle field turns from ! to ?.
        has(out, "entity #3 data: 3 | ? |");
        has(out, name(villager) + " ✔");
        has(run("console /errands reset Steve", "tick 10"), "sidebar: hidden");
        // Far from the village, both carried entities, #3 and #5, are removed.
        out = run("move 200 64 200", "tick 40");
        has(out, "removed [3]");
        has(out, "removed [5]");
    }
}
