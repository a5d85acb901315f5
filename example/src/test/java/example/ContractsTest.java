/*
 * Checks that the weekly contract reaching contractsForLegend grants the legend only once.
 * startPaper writes contractsForLegend 1 to the config, and Steve's standing is set to 4 before
 * any contract. contract() accepts, finishes by console, reopens and hands in a contract at one
 * villager. The first hand-in awards the Scythe; the second, at another farmer, completes without
 * a second item.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J19: the weekly contract that reaches contractsForLegend earns the profession's legend, once. */
class ContractsTest extends HostTest {

    List<String> contract(String villager) {
        run("click " + villager);
        press("Errands");
        press("Weekly contract");
        press("Accept");
        run("console /errands finish Steve items");
        // Reopening the contract after the console finish makes Hand in the latest button press
        // can find.
        press("Weekly contract");
        return press("Hand in");
    }

    @Test
    void legendIsAwardedOnceNotTwice() throws Exception {
        startPaper("{\"contractsForLegend\": 1}");
        run("join Steve admin");
        String first = spawn("villager farmer 2 5 64 5 10 64 10"), second = spawn("villager farmer 2 4 64 2 10 64 10");
        run("tick 100", "console /errands standing Steve 4");
        List<String> out = contract(first);
        has(out, "Errand complete: Weekly contract");
        has(out, "You received a legendary item: Scythe of the Harvest");
        has(out, "Steve has made the advancement [Legendary]");
        out = contract(second);
        has(out, "Errand complete: Weekly contract");
        hasNot(out, "legendary item");
        hasNot(out, "title: Legendary!");
        assertEquals(1, run("inventory").stream().filter(l -> l.contains("Scythe of the Harvest")).count());
    }
}
