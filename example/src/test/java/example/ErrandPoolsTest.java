/*
 * Checks that the shipped errand pools load without warnings and that each working profession
 * offers errands. System.err is captured only while the Paper host starts and is restored in
 * finally. The 13 working villagers are spawned 100 blocks apart, with a nitwit farther out. After
 * 100 ticks, each working villager's click shows an Errands button and the nitwit's does not.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The shipped errand pools load without a warning, and every working profession offers errands. */
class ErrandPoolsTest extends HostTest {
    static final List<String> WORKING = List.of("armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman",
            "fletcher", "leatherworker", "librarian", "mason", "shepherd", "toolsmith", "weaponsmith");

    @Test
    void shippedPoolsLoadCleanAndEveryProfessionOffersErrands() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            start("paper");
        } finally {
            System.setErr(err);
        }
        List<String> lines = log.toString().lines().toList();
        has(lines, "Loaded errand pools for 13 professions");
        for (String warning : List.of("Skipping errand file", "unknown", "reward needs")) hasNot(lines, warning);
        run("join Steve");
        List<String> villagers = WORKING.stream()
                .map(p -> spawn("villager " + p + " 1 " + WORKING.indexOf(p) * 100 + " 64 0 " + WORKING.indexOf(p) * 100 + " 64 3")).toList();
        String nitwit = spawn("villager nitwit 1 1400 64 0 1400 64 3");
        run("tick 100");
        for (String v : villagers) has(run("click " + v), "[Errands (1)]");
        hasNot(run("click " + nitwit), "[Errands (");
    }
}
