package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J18: data-pack waystones in a village take the village's name, and follow it when it is renamed. */
class WaystonesTest extends HostTest {

    @Test
    void stonesInAVillageTakeItsNameOthersKeepTheirs() {
        start("paper");
        run("join Steve admin", "villager farmer 2 5 64 5 10 64 10", "tick 100", "waystone 12 64 12", "waystone 500 64 500", "tick 200");
        List<String> stones = run("waystones");
        has(stones, "waystone 1: Millbrook");
        has(stones, "waystone 2: Waystone");
        run("/errands village name Oakham", "tick 200");
        has(run("waystones"), "waystone 1: Oakham");
    }
}
