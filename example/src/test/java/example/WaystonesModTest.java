package example;

import org.junit.jupiter.api.Test;

/** J18: with the Waystones mod, a waystone generated in a village is named after it, and renamed with it. */
class WaystonesModTest extends HostTest {

    @Test
    void generatedWaystoneTakesTheVillageNameAndFollowsIt() {
        start("fabric+waystones");
        run("join Steve admin", "villager farmer 2 5 64 5 10 64 10", "tick 100");
        has(run("waystone 12 64 12"), "waystone Millbrook at 12, 64, 12");
        has(run("waystone 500 64 500"), "waystone Waystone at 500, 64, 500");
        has(run("/errands village name Oakham", "tick 200"), "waystone update: Oakham");
    }
}
