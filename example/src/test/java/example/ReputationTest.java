/*
 * Trades apples with a farmer and reads the price three times: under a tier-2 reputation, after
 * two hits, and after a librarian of the same village is killed.
 */
package example;

import org.junit.jupiter.api.Test;

/** J10: reputation sets the prices a player trades at; hitting and killing villagers cost it. */
class ReputationTest extends HostTest {

    @Test
    void pricesFollowStandingAndPenalties() {
        start("paper");
        run("join Steve admin");
        String farmer = spawn("villager farmer 2 5 64 5 10 64 10");
        String librarian = spawn("villager librarian 2 7 64 5 10 64 10");
        run("tick 100");
        run("trade " + farmer + " minecraft:apple 10", "close",
                "console /errands rep Steve here villager " + resident(farmer) + " tier 2", "click " + farmer);
        has(press("Trade"), "9 item.minecraft.emerald -> 1 item.minecraft.apple");
        run("close", "console /errands rep Steve here villager " + resident(farmer) + " reset", "hit " + farmer, "hit " + farmer, "click " + farmer);
        // Two hits give +4%; on 10 emeralds that is 10.4, which the trade lists as 10.
        has(seen, "Prices for you: +4%");
        has(press("Trade"), "10 item.minecraft.emerald -> 1 item.minecraft.apple");
        run("close", "kill " + librarian, "click " + farmer);
        // The librarian's death drops Steve to -29 points and the apple to 13 emeralds.
        has(run("/errands village"), "Your standing: Unknown (-29 points)");
        has(press("Trade"), "13 item.minecraft.emerald -> 1 item.minecraft.apple");
    }
}
