/*
 * Checks that discovering a village grants the mod's advancements on first sight, and that
 * leaving, rejoining and scanning again grants none a second time.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J14: the mod's milestones are awarded through the shipped advancements, each once. */
class MilestonesTest extends HostTest {

    @Test
    void discoveringAVillageEarnsNewHorizonsOnce() {
        start("paper");
        run("join Steve");
        run("villager farmer 2 5 64 5 10 64 10");
        List<String> out = run("tick 100");
        has(out, "Steve has made the advancement [Villagers Remember]");
        has(out, "Steve has made the advancement [New Horizons]");
        // No errand has been finished yet, so First Errand must not appear.
        hasNot(out, "[First Errand]");
        hasNot(run("leave", "join Steve", "tick 100"), "has made the advancement");
    }
}
