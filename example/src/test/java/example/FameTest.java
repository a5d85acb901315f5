package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J12: fame brings titles, shown as a team prefix; legends find rare goods at wandering traders. */
class FameTest extends HostTest {

    @Test
    void titlesAndLegendGoods() {
        start("paper");
        String trader = spawn("spawn wandering_trader 3 64 3");
        run("join Steve admin");
        hasNot(run("click " + trader), "rare goods");
        List<String> helper = run("console /errands fame Steve add 100");
        has(helper, "You are now known as Helper.");
        has(helper, "team ve_fame_1: [Helper] Steve");
        List<String> legend = run("console /errands fame Steve add 1400");
        has(legend, "title: New title");
        has(legend, "team ve_fame_3: [Legend] Steve");
        has(run("click " + trader), "The wandering trader has brought rare goods for you.");
        // once per trader
        hasNot(run("click " + trader), "rare goods");
    }
}
