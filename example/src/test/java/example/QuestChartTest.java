/*
 * Gives a cartographer's visit errand and checks that the chart is in the inventory. Using it
 * fails until a village structure exists, and afterwards it turns into a map.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J16: a visit errand's chart unfolds into an explorer map of the nearest such place when used. */
class QuestChartTest extends HostTest {

    @Test
    void chartUnfoldsIntoTheMapOnceThePlaceIsThere() {
        start("paper");
        run("join Steve admin");
        String cartographer = spawn("villager cartographer 2 5 64 5 10 64 10");
        run("tick 100");
        has(run("/errands give Steve 1 " + resident(cartographer) + " visit_structure.village"),
                name(cartographer) + " hands you a chart to village.");
        has(run("inventory"), "Chart to village");
        // Nothing is placed yet, so using the chart only reports that no village was found.
        has(run("use"), "No village could be found nearby.");
        run("structure minecraft:village_plains 300 64 40 20");
        List<String> out = run("use");
        has(out, "subtitle: Unfolding the chart...");
        has(out, "sound: item.book.page_turn");
        List<String> bag = run("inventory");
        has(bag, "1 Map to village");
        // The map takes the chart's place rather than joining it.
        hasNot(bag, "Chart to");
    }
}
