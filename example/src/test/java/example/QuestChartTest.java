package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J16: a visit errand's chart unfolds into an explorer map of the nearest such place when used. */
class QuestChartTest extends HostTest {

    @Test
    void chartUnfoldsIntoTheMapOnceThePlaceIsThere() {
        start("paper");
        run("join Steve admin", "villager cartographer 2 5 64 5 10 64 10", "tick 100");
        has(run("/errands give Steve 1 Villager visit_structure.village"), "Villager hands you a chart to village.");
        has(run("inventory"), "Chart to village");
        has(run("use"), "No village could be found nearby.");
        run("structure minecraft:village_plains 300 64 40 20");
        List<String> out = run("use");
        has(out, "subtitle: Unfolding the chart...");
        has(out, "sound: item.book.page_turn");
        List<String> bag = run("inventory");
        has(bag, "1 Map to village");
        hasNot(bag, "Chart to");
    }
}
