/*
 * Checks how right-clicks on villagers, a wandering trader and the village bell reach the mod on
 * Paper. Villagers and the bell open the mod's dialogs, while the trader's click is passed to
 * vanilla with no dialog. The greeting's buttons and price line depend on the player's trust and
 * standing, and the Trade button opens the trading screen for only one player at a time.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J1: right-clicks reach the mod through Interactions, as Paper's events hand them on. */
class InteractionsTest extends HostTest {

    @Test
    void villagerGreetsBellShowsBoardTraderPasses() {
        start("paper");
        run("join Steve");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        String trader = spawn("spawn wandering_trader 3 64 3");
        run("tick 100");
        List<String> greeting = run("click " + villager);
        has(greeting, "handled");
        has(greeting, "dialog:  " + name(villager));
        has(greeting, "[Errands (");
        has(run("clickblock 10 64 10"), "dialog: Village board of Millbrook");
        List<String> traded = run("click " + trader);
        has(traded, "passed to vanilla");
        hasNot(traded, "dialog");
    }

    @Test
    void tradeButtonStartsTrading() {
        start("paper");
        run("join Steve");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        run("tick 100", "click " + villager);
        List<String> out = press("Trade");
        has(out, "dialog closed");
        has(out, "trading screen");
    }

    @Test
    void greetingLockedByTrustColdAfterHitPricedByStanding() {
        start("paper");
        run("join Steve admin");
        String trusted = spawn("villager farmer 2 5 64 5 10 64 10");
        String stranger = spawn("villager farmer 2 6 64 5 10 64 10");
        run("tick 100");
        // Only Trade is offered for the stranger, with no errands and no price line, and its
        // dialog also names the trusted villager.
        List<String> locked = run("click " + stranger);
        has(locked, "[Trade]");
        hasNot(locked, "[Errands");
        hasNot(locked, "Prices for you");
        has(locked, "dialog:  " + name(stranger));
        has(locked, name(trusted));
        // After one hit the trusted villager still offers errands, but its prices rise by 2%.
        run("hit " + trusted);
        List<String> cold = run("click " + trusted);
        has(cold, "Prices for you: +2%");
        has(cold, "[Errands (");
        // Standing 3 turns the stranger's price line into a discount.
        run("console /errands standing Steve 3");
        has(run("click " + stranger), "Prices for you: -");
    }

    @Test
    void villagerTradesWithOnePlayerAtATime() {
        start("paper");
        run("join Alex");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        run("join Steve", "player Alex", "click " + villager);
        has(press("Trade"), "trading screen");
        // Alex never closed the trading screen, so Steve's Trade press finds the villager still
        // taken.
        run("player Steve", "click " + villager);
        has(press("Trade"), "This villager is busy trading with someone else.");
    }
}
