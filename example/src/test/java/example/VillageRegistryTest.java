package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J8: villages are founded at the bells villagers meet at, merge, and follow deaths and conversions. */
class VillageRegistryTest extends HostTest {

    @Test
    void foundedAtABellAndDiscovered() {
        start("paper");
        run("join Steve admin", "villager farmer 2 5 64 5 10 64 10", "villager librarian 2 7 64 5 10 64 10");
        has(run("console /errands villages"), "0 villages");
        List<String> scan = run("tick 100");
        has(scan, "title: Village discovered");
        has(scan, "You discovered Millbrook.");
        has(run("console /errands villages"), "#1 [10, 64, 10] 2 residents, 2 working, 1 bell");
        has(run("/errands book"), "Fame: 5");
    }

    @Test
    void villagesMergeAndLoseTheirDead() {
        start("paper");
        String farmer = spawn("villager farmer 2 5 64 5 10 64 10");
        String mason = spawn("villager mason 2 135 64 5 130 64 10");
        run("join Steve admin", "tick 100");
        has(run("console /errands villages"), "2 villages");
        // a bell between the two joins them; the older village keeps its name
        run("villager cleric 1 70 64 5 70 64 10", "tick 100");
        has(run("console /errands villages"), "#1 [10, 64, 10] 3 residents, 3 working, 3 bells");
        // a villager turned zombie stays a resident; a dead one leaves, and so does a dead zombie villager
        String zombie = run("convert " + mason).getFirst().replaceAll(".* became ", "");
        run("kill " + farmer, "tick 100");
        has(run("console /errands villages"), "#1 [10, 64, 10] 2 residents, 2 working, 3 bells");
        run("kill " + zombie, "tick 100");
        has(run("console /errands villages"), "#1 [10, 64, 10] 1 resident, 1 working, 3 bells");
    }
}
