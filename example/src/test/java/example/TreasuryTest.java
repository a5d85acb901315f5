/*
 * Builds a village that respects Steve and checks that its treasury fills over the days and
 * empties into his ender chest.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J11: villages that respect the player put emeralds aside each day; they go to the ender chest. */
class TreasuryTest extends HostTest {

    @Test
    void dailyIncomeGoesToTheEnderChest() {
        start("paper");
        run("join Steve admin");
        for (int i = 0; i < 5; i++) run("villager " + List.of("farmer", "librarian", "mason", "cleric", "armorer").get(i) + " 2 " + (5 + 2 * i) + " 64 5 10 64 10");
        run("tick 100", "console /errands standing Steve 4");
        has(run("/errands"), "[Treasury (0)]");
        // 72000 ticks are three 24000-tick days: 3 × 0.35 = 1.05, so one whole emerald is waiting.
        run("tick 72000");
        has(run("/errands"), "[Treasury (1)]");
        has(press("Treasury"), "Income: 0.35 a day");
        List<String> sent = press("Send to ender chest");
        has(sent, "1 emeralds were sent to your ender chest.");
        has(sent, "0 emeralds waiting");
        // With nothing left, a second send reports nothing sent.
        hasNot(press("Send to ender chest"), "sent to your ender chest");
    }
}
