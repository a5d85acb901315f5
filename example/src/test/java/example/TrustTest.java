package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J9: trust circles open with one villager and take in those who levelled up by trading. */
class TrustTest extends HostTest {

    @Test
    void circleGrowsByTrading() {
        start("paper");
        run("join Steve admin");
        String farmer = spawn("villager farmer 1 5 64 5 10 64 10");
        String librarian = spawn("villager librarian 1 7 64 5 10 64 10");
        has(run("tick 100"), name(farmer) + " trusts you now and has errands for you.");
        has(run("console /errands trust Steve 1"), "1 in the circle, room for 1");
        for (int i = 0; i < 5; i++) run("trade " + librarian + " minecraft:bread");
        // the villager takes the level 40 ticks after the trade, as in the game
        has(run("tick 40"), name(librarian) + " got to know you through trading.");
        has(run("console /errands trust Steve 1"), "2 in the circle, room for 1");
    }

    @Test
    void membersAreMarkedWhenTheyTurnOrDie() {
        start("paper");
        String farmer = spawn("villager farmer 1 5 64 5 10 64 10");
        String cleric = spawn("villager cleric 1 7 64 5 10 64 10");
        run("join Steve admin", "tick 100");
        has(run("console /errands trust Steve 1 add " + resident(cleric)), "2 in the circle");
        run("console /errands give Steve 1 " + resident(farmer) + " deliver.bread");
        String zombie = run("convert " + farmer, "kill " + cleric).getFirst().replaceAll(".* became ", "");
        List<String> circle = run("console /errands trust Steve 1");
        has(circle, "(zombie)");
        has(circle, "-25 points (died)");
        // cured, the villager is trusted again
        String cured = run("convert " + zombie).getFirst().replaceAll(".* became ", "");
        hasNot(run("console /errands trust Steve 1"), "(zombie)");
        // and keeps its job and trade, and takes the errand accepted before it turned
        List<String> greeting = run("give minecraft:bread 64", "click " + cured);
        has(greeting, "villager.farmer");
        has(greeting, "[Trade]");
        press("Errands");
        press("★ Bring");
        has(press("Hand in"), "Errand complete: Bring");
    }
}
