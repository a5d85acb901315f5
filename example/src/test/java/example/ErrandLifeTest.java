/*
 * Walks errands through their life in the villager dialog. village() starts Paper with admin Steve
 * and one villager of a profession. Each test mixes console admin commands, which set trust, give
 * errands or finish their actions, with press() clicks on the latest printed buttons. trial() sets
 * a villager's tier and points so its next trust trial is offered, then accepts and hands it in.
 * The tests check messages, titles and inventory, and the refusals for unfinished work, a full
 * inventory and a sixth errand.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J2: an errand is viewed, accepted, tracked, given in part, handed in for its rewards, or abandoned. */
class ErrandLifeTest extends HostTest {

    /** Steve, an admin, at a village whose first resident trusts him. */
    String village(String profession) {
        start("paper");
        run("join Steve admin");
        String villager = spawn("villager " + profession + " 2 5 64 5 10 64 10");
        // The tick lets the villager register as a resident, which resident() needs.
        run("tick 100");
        return villager;
    }

    @Test
    void errandLife() {
        String villager = village("farmer");
        // Two copies of the same bread errand are given while Steve holds one bread: one copy is
        // partly given and abandoned, and the other is finished and handed in.
        run("console /errands emeralds on", "console /errands give Steve 1 " + resident(villager) + " deliver.bread",
                "console /errands give Steve 1 " + resident(villager) + " deliver.bread", "give minecraft:bread 1", "click " + villager);
        press("Errands");
        has(press("★ Bring"), "[Give 1]");
        has(press("Give 1"), "You handed over 1 items.");
        has(press("Tracked"), "[Track]");
        // With 1 bread already given, abandoning warns that the villager keeps it.
        has(press("Abandon"), "The 1 items you already gave are kept by the villager.");
        has(press("Yes, abandon it"), "Errand abandoned: Bring");
        run("console /errands finish Steve items");
        press("★ Bring");
        List<String> done = press("Hand in");
        has(done, "Errand complete: Bring");
        has(done, "title: Errand complete");
        hasNot(done, " 0/20");
        // Emerald rewards were switched on at the start, so the hand-in pays emeralds.
        has(run("inventory"), "item.minecraft.emerald");
        // Presses the latest button whose label names an item and accepts the errand it opens.
        press("item.minecraft.");
        has(press("Accept"), "Errand accepted");
    }

    /** Makes the villager's trial for the next trust tier pending and hands it in. */
    List<String> trial(String villager, int passed, int points) {
        String name = resident(villager);
        // Setting the passed tier and the points offers the trial for the next tier, which the
        // dialog shows under ◆.
        run("console /errands rep Steve 1 villager " + name + " tier " + passed,
                "console /errands rep Steve 1 villager " + name + " set " + points, "click " + villager);
        press("Errands");
        press("◆");
        press("Accept");
        run("console /errands finish Steve items");
        press("◆");
        return press("Hand in");
    }

    @Test
    void trialPaysXpItemReputationAndTopChoice() {
        String villager = village("farmer");
        // Tier 1 at 60 points gives Friend standing, a golden carrot and some experience.
        List<String> out = trial(villager, 1, 60);
        has(out, "title: Trust earned");
        has(out, "Standing: Friend");
        List<String> bag = run("inventory");
        has(bag, "item.minecraft.golden_carrot");
        hasNot(bag, "xp: 0");
        // Tier 3 at 280 points ends in a reward choice, and silk_touch picks the enchanted Elder's
        // Hoe.
        has(trial(villager, 3, 280), "dialog: Choose your reward");
        press("silk_touch");
        has(run("inventory"), "Elder's Hoe (enchanted)");
    }

    @Test
    void trialsPayEnchantedItemAndLoot() {
        String toolsmith = village("toolsmith");
        String cartographer = spawn("villager cartographer 2 5 64 4 10 64 10");
        run("tick 100");
        // The cartographer joins Steve's trust circle in village 1, so its trial can be taken too.
        run("console /errands trust Steve 1 add " + resident(cartographer));
        has(trial(toolsmith, 0, 20), "Trust earned");
        has(run("inventory"), "item.minecraft.iron_pickaxe (enchanted)");
        has(trial(cartographer, 0, 20), "Trust earned");
        // the vanilla chest table is not here: an empty roll pays one emerald
        has(run("inventory"), "1 item.minecraft.emerald");
    }

    @Test
    void thirdContractEarnsTheLegend() {
        // With no config written, the third weekly contract handed in across three farmers earns
        // the legend.
        String[] farmers = {village("farmer"), spawn("villager farmer 2 3 64 2 10 64 10"), spawn("villager farmer 2 4 64 2 10 64 10")};
        run("tick 100", "console /errands standing Steve 4");
        List<String> out = null;
        for (String farmer : farmers) {
            run("click " + farmer);
            press("Errands");
            press("Weekly contract");
            press("Accept");
            run("console /errands finish Steve items");
            press("Weekly contract");
            out = press("Hand in");
        }
        has(out, "You received a legendary item: Scythe of the Harvest");
        has(run("inventory"), "Scythe of the Harvest (enchanted)");
    }

    @Test
    void handInRefusedUntilDoneAndWithoutRoomSixthErrandRefused() {
        String villager = village("farmer");
        // 20 points with no tier passed offers the tier 0 trial, which needs an ender chest in
        // hand.
        run("console /errands rep Steve 1 villager " + resident(villager) + " set 20", "click " + villager);
        press("Errands");
        press("◆");
        press("Accept");
        press("◆");
        // Without the ender chest, the refusal lists the unmet condition with its 0/1 count.
        has(press("Hand in"), "Not done yet: Have 1 block.minecraft.ender_chest with you (0/1)");
        run("console /errands finish Steve items");
        // 35 stacks of dirt leave no room for the reward, so the hand-in asks for room first.
        for (int i = 0; i < 35; i++) run("give minecraft:dirt 64");
        press("◆");
        has(press("Hand in"), "Make room first:");
        // The trial plus four bread errands make 5, the limit, so the sixth give is refused.
        for (int i = 0; i < 4; i++) run("console /errands give Steve 1 " + resident(villager) + " deliver.bread");
        has(run("console /errands give Steve 1 " + resident(villager) + " deliver.bread"), "cannot take another errand (5 at most)");
    }
}
