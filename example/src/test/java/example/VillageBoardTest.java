/*
 * Clicks the bell of a two-villager village and walks through each of the board's buttons,
 * pressing Back before the next one. It then checks that a bell no villager meets at opens
 * nothing.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J4: the board at a bell leads to the village's standing, errands, residents, order, treasury and journal. */
class VillageBoardTest extends HostTest {

    @Test
    void boardShowsTheVillageAndItsParts() {
        start("paper");
        // The 20 oak logs given here are what the Give 20 press later hands to the village order.
        run("join Steve", "villager farmer 2 5 64 5 10 64 10", "villager librarian 2 7 64 5 10 64 10", "tick 100",
                "give minecraft:oak_log 20");
        List<String> board = run("clickblock 10 64 10");
        has(board, "Village standing: Unknown");
        has(board, "This village has no patron.");
        has(board, "[Residents (2)]");
        has(press("Errands ("), "dialog: Errands of Millbrook");
        press("Back");
        has(press("Residents"), "dialog: Residents of Millbrook");
        press("Back");
        press("Village order");
        List<String> given = press("Give 20");
        has(given, "You gave 20 to the village order.");
        has(given, "Your part: 20");
        press("Back");
        has(press("Treasury"), "dialog: Treasury");
        press("Back");
        has(press("Errand journal"), "dialog: Errand journal");
        press("Back");
        // Tracking changes the button's label and shows the village name with Steve's standing.
        List<String> tracked = press("Track village");
        has(tracked, "[Tracking village]");
        has(tracked, "Millbrook · Unknown");
    }

    @Test
    void aBellNoVillagerMeetsAtIsLeftToVanilla() {
        start("paper");
        run("join Steve", "block minecraft:bell 40 64 40");
        // No villager ties this bell to a village, so the click yields no dialog.
        hasNot(run("clickblock 40 64 40"), "dialog");
    }
}
