/*
 * Opens the errand journal for a player with no errands and checks that the Chronicle and Close
 * buttons work. It also checks that click and input with tokens the mod does not know just close
 * the dialog, and that /errands from the console returns 0.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J5: /errands opens the journal; dialog buttons and inputs run through /errands click|input. */
class JournalTest extends HostTest {

    @Test
    void journalButtonsRunAndUnknownTokensCloseTheDialog() {
        start("paper");
        run("join Steve");
        List<String> journal = run("/errands");
        has(journal, "dialog: Errand journal");
        has(journal, "Your journal is empty.");
        has(press("Chronicle"), "book: Chronicle");
        has(press("Close"), "dialog closed");
        has(run("/errands click nonsense"), "dialog closed");
        has(run("/errands input nonsense some text"), "dialog closed");
        has(run("console /errands"), "result: 0");
    }
}
