/*
 * Drives the admin branch of /errands through the console harness that HostTest provides.
 * village() starts a Paper host, joins Alex as a plain player and Steve as an admin, spawns a
 * farmer and a nitwit, and ticks so they settle. It then replaces their entity numbers with the
 * resident names the commands take. Each test switches the acting player with "player" and checks
 * the printed lines: Alex is refused, and each argument check reports its own message.
 */
package example;

import org.junit.jupiter.api.Test;

/** A1 and A2: the admin commands, refused to other players, with the messages of their checks. */
class AdminCommandsTest extends HostTest {

    /**
     * These start as entity numbers such as "#2" from spawn and are replaced by resident names
     * once the villagers have ticked into the village.
     */
    String farmer, nitwit;

    void village() {
        start("paper");
        run("join Alex", "join Steve admin");
        farmer = spawn("villager farmer 2 5 64 5 10 64 10");
        nitwit = spawn("villager nitwit 1 8 64 8 10 64 10");
        // The tick lets resident() find both villagers among a village's residents; it fails for
        // any villager it cannot find.
        run("tick 100");
        farmer = resident(farmer);
        nitwit = resident(nitwit);
    }

    @Test
    void settingsReloadAndReset() {
        village();
        // Alex joined without admin, so the command is reported as unknown rather than run.
        has(run("player Alex", "/errands xp"), "[Alex] chat: Unknown or incomplete command: errands xp");
        run("player Steve");
        has(run("/errands emeralds"), "Emerald rewards are off");
        has(run("/errands emeralds on"), "Emerald rewards on.");
        has(run("/errands emeralds"), "Emerald rewards are on");
        has(run("/errands xp 1.5"), "x1.5");
        has(run("/errands xp"), "Experience multiplier: x1.5");
        // 20 lies outside the range 0.0 to 10.0, so the multiplier stays at 1.5, and the reload
        // below keeps it.
        has(run("/errands xp 20"), "Double must be between 0.0 and 10.0, found 20.0");
        has(run("/errands reload"), "config and errand pools reloaded");
        has(run("/errands xp"), "x1.5");
        // The given errand gives the reset something to clear; afterwards Alex's journal reads 0
        // of the 5 allowed.
        run("/errands give Alex 1 " + farmer + " deliver.bread");
        has(run("/errands reset Nobody"), "No player was found");
        has(run("console /errands reset Alex"), "console: Villagers Remember: reset Alex");
        has(run("player Alex", "/errands"), "Errands: 0 / 5");
    }

    @Test
    void adminTree() {
        village();
        has(run("/errands rep Alex 1 villager " + farmer + " tier 2"), "Alex with " + farmer + ": ★★☆☆ 60 points, Friend");
        has(run("/errands rep Alex 1 show"), "Alex in Millbrook #1: Unknown, 0 points");
        has(run("/errands rep Alex Nowhere show"), "No village called Nowhere");
        has(run("/errands rep Alex 1 villager Bob set 5"), "No villager called Bob");
        // The village has 2 residents, but only the farmer works, so 1 working resident falls
        // short of the 2 this tier needs.
        has(run("/errands rep Alex 1 all tier 1"), "The village needs 2 working residents for this tier and has 1");
        has(run("/errands rep Alex 1 all reset"), "Alex is a stranger again in Millbrook");
        has(run("/errands standing Alex 3"), "Alex in Millbrook: Respected (420 points)");
        // Moving 500 blocks out leaves Steve outside any village. The next move puts him beside
        // the nitwit at 8 64 8, which has no trade to level.
        has(run("move 500 64 500", "/errands standing Steve 3"), "The player is not in a village");
        has(run("/errands villager levelup"), "No villager within 8 blocks");
        has(run("move 8 64 8", "/errands villager levelup"), "This villager has no trade to level up");
        // Levelling the farmer to 4 reports 3 levels raised.
        has(run("/errands villager 1 " + farmer + " levelup 4"), "Raised farmer by 3 levels");
        has(run("/errands give Alex 1 " + farmer + " nothing"), "No errand nothing for a farmer");
        has(run("/errands give Alex 1 " + farmer + " deliver.bread"), "Alex took Bring");
        has(run("/errands finish Alex items"), "finished the actions of 1 errand of Alex, with the items to bring");
        has(run("/errands treasury Alex"), "Millbrook [10, 64, 10] 0.02 a day");
        has(run("/errands villages"), "#1 Millbrook [10, 64, 10] 2 residents, 1 working, 1 bell");
        has(run("/errands fame Alex add 100"), "[Alex] chat: You are now known as Helper.");
        has(run("/errands order 1 add Alex 3"), "wood 3/256");
        has(run("console /errands order 1"), "Village order of #1: wood 3/256");
        has(run("/errands patron 1 clear"), "Patron of #1: nobody");
        has(run("/errands legend Alex smith"), "No legendary item for smith");
        has(run("/errands legend Alex librarian"), "Gave Alex the legendary item of librarian");
        // Adding the nitwit grows the circle to 2, and reset returns it to 1.
        has(run("/errands trust Alex 1 add " + nitwit), "2 in the circle");
        has(run("/errands trust Alex 1 reset"), "1 in the circle");
    }
}
