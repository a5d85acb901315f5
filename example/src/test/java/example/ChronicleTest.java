package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J6: /errands book opens the chronicle; /errands track toggles an errand on the HUD and reopens it. */
class ChronicleTest extends HostTest {

    @Test
    void bookListsTheErrandAndTracksIt() {
        start("paper");
        run("join Steve");
        run("tick 100", "click " + spawn("villager farmer 2 5 64 5 10 64 10"));
        List<String> errands = press("Errands (");
        // the first errand on offer
        run(errands.stream().filter(l -> l.contains("] /errands click")).findFirst().orElseThrow().replaceAll(".*\\] ", ""));
        press("Accept");
        List<String> book = run("/errands book");
        has(book, "Errands taken: 1 / 5");
        has(book, "Villages: 1");
        String link = book.stream().filter(l -> l.contains("link [[tracked]]")).findFirst().orElseThrow();
        List<String> untracked = run(link.replaceAll(".*\\] ", ""));
        has(untracked, "link [[track]]");
        has(untracked, "sidebar: hidden");
        // an errand the player does not have changes nothing
        has(run("/errands track nonsense"), "link [[track]]");
    }
}
