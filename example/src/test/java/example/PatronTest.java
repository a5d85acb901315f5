/*
 * Sets up five villagers and raises standing by console, then checks that a patron is chosen,
 * announced to every player and allowed to rename the village from the board. It also checks that
 * a player with more reputation takes the title over.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J13: the player most villagers trust becomes the village's patron, is announced, and may rename it. */
class PatronTest extends HostTest {

    @Test
    void patronIsChosenAndRenamesTheVillage() {
        start("paper");
        run("join Alex", "join Steve admin");
        for (int i = 0; i < 5; i++) run("villager " + List.of("farmer", "librarian", "mason", "cleric", "armorer").get(i) + " 2 " + (5 + 2 * i) + " 64 5 10 64 10");
        run("tick 100");
        // Standing 4 is enough to make Steve patron; the same output carries his title, his
        // discount and Alex's notice.
        List<String> chosen = run("console /errands standing Steve 4");
        has(chosen, "[Steve] title: Village patron");
        has(chosen, "You are now the patron of Millbrook: 45% off every trade there.");
        has(chosen, "[Alex] chat: Steve is now the patron of Millbrook.");
        run("clickblock 10 64 10");
        has(seen, "Patron: Steve");
        has(rename("  "), "That name can't be used.");
        List<String> renamed = rename("Oakvale");
        has(renamed, "The village is now called Oakvale.");
        has(renamed, "dialog: Village board of Oakvale");
    }

    @Test
    void aPlayerWhoDidMoreTakesOver() {
        start("paper");
        run("join Alex admin", "join Steve admin");
        for (int i = 0; i < 5; i++) run("villager " + List.of("farmer", "librarian", "mason", "cleric", "armorer").get(i) + " 2 " + (5 + 2 * i) + " 64 5 10 64 10");
        run("tick 100", "console /errands standing Steve 4", "console /errands standing Alex 4");
        has(run("/errands patron 1"), "Patron of #1: Steve");
        // Setting Alex's village reputation to 900 puts him ahead, and Steve, the one replaced,
        // gets the notice.
        has(run("console /errands rep Alex 1 village set 900"), "[Steve] chat: Alex is now the patron of Millbrook, taking over from Steve.");
        has(run("/errands patron 1"), "Patron of #1: Alex");
        run("clickblock 10 64 10");
        // Steve is no longer patron; only the last 12 lines of seen, his latest board, are
        // searched, since seen also holds the earlier boards.
        hasNot(seen.subList(seen.size() - 12, seen.size()), "Rename village");
    }

    /** Types the name into the rename dialog and saves it. */
    private List<String> rename(String name) {
        // The Save line holds a command after its last "] " and has a $(name) slot. Everything up
        // to that "] " is cut, the slot is filled, and the command runs.
        String save = press("Rename village").stream().filter(l -> l.contains("[Save]")).findFirst().orElseThrow();
        return run(save.replaceAll(".*\\] ", "").replace("$(name)", name));
    }
}
