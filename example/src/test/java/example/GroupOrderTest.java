package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J15: a village's order per period, fed by goods at the board and by kills for DEFEND, settled to its helpers' mail. */
class GroupOrderTest extends HostTest {

    @Test
    void defendKillsCountSettlementPaysMailWaitsAndThePeriodEndsTheOrder() throws Exception {
        startPaper("{\"groupOrderDays\": 1, \"emeraldRewards\": true}");
        run("join Bob", "villager farmer 2 18 64 18 20 64 20", "tick 100");
        run("kill " + spawn("spawn zombie 21 64 21"), "kill " + spawn("spawn zombie 80 64 80"), "kill " + spawn("spawn cow 21 64 21"), "leave");
        run("join Steve admin");
        // goods given at the board that complete an order pay their market value: 512 bread at 3/20, times 1.5
        run("villager farmer 2 205 64 5 210 64 10", "tick 100", "move 208 64 8", "give minecraft:bread 512", "clickblock 210 64 10");
        press("Village order");
        has(press("Give 512"), "The Food Drive of Whitmoor is done: you earned 115 emeralds.");
        has(run("/errands order 1"), "defend 1/50");
        List<String> done = run("/errands order 1 add Steve 49");
        has(done, "The Defence of Wheatfield is done: you earned 78 emeralds.");
        has(done, "title: Order complete");
        has(done, "78 emeralds from village orders were waiting for you.");
        has(run("join Bob"), "[Bob] chat: 2 emeralds from village orders were waiting for you.");
        run("tick 24000", "player Steve");
        has(run("/errands order 1 add Steve 5"), " 5/");
        has(run("tick 24000"), "ended unfinished: you earned");
    }
}
