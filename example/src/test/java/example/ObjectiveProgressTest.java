/*
 * Builds one village with a resident of each profession. For each objective type, it gives Steve
 * one errand from a fitting resident, plays a matching action and expects the action-bar overlay
 * or the ready title. The second test plays near-misses and expects no overlay. village fills the
 * villagers map that play reads, so each test calls village first.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J3: play events count toward the objectives of held errands; the action bar shows it, a title says when ready. */
class ObjectiveProgressTest extends HostTest {

    static final String[] PROFESSIONS = {"farmer", "cartographer", "weaponsmith", "fisherman", "fletcher", "mason",
            "butcher", "leatherworker", "shepherd", "librarian", "cleric"};

    final java.util.Map<String, String> villagers = new java.util.HashMap<>();

    /** Steve, an admin, in a village with a resident of each profession; returns the librarian. */
    String village() {
        start("paper");
        run("join Steve admin");
        // i % 3 and i / 3 lay the eleven residents out three wide, so no two get the same pair of
        // numbers; the librarian, index 9, gets 2 and 5.
        for (int i = 0; i < PROFESSIONS.length; i++)
            villagers.put(PROFESSIONS[i], spawn("villager " + PROFESSIONS[i] + " 2 " + (2 + i % 3) + " 64 " + (2 + i / 3) + " 10 64 10"));
        run("tick 100");
        return villagers.get("librarian");
    }

    /** Gives Steve the errand, runs the play lines ("%s" is the last spawned entity) and returns their output. */
    List<String> play(String profession, String errand, String... lines) {
        // Resetting first drops whatever errand the previous call gave, so only the new errand can
        // pick up this play.
        run("console /errands reset Steve", "console /errands give Steve 1 " + resident(villagers.get(profession)) + " " + errand);
        List<String> out = new java.util.ArrayList<>();
        String last = "";
        for (String line : lines) {
            // Spawn lines add nothing to the output; their id becomes what %s stands for in the
            // lines after them.
            if (line.startsWith("spawn") || line.startsWith("villager")) last = spawn(line);
            else out.addAll(run(line.replace("%s", last)));
        }
        return out;
    }

    @Test
    void everyObjectiveCountsFromPlay() {
        String librarian = village();
        has(play("farmer", "plant.carrot", "give minecraft:carrot 8", "place 1 64 1"), "overlay: Plant");
        has(play("farmer", "deliver.bread", "give minecraft:bread 64", "tick 10"), "title: Errand ready");
        has(play("cartographer", "have.compass", "give minecraft:compass", "tick 10"), "title: Errand ready");
        has(play("weaponsmith", "kill.zombie", "spawn zombie 5 64 5", "kill %s"), "overlay: Defeat");
        has(play("fisherman", "catch.cod", "fish minecraft:cod"), "overlay: Catch");
        has(play("fletcher", "craft.arrow", "craft minecraft:arrow"), "overlay: Craft");
        has(play("fisherman", "smelt.cooked_salmon", "smelt minecraft:cooked_salmon"), "overlay: Cook");
        has(play("mason", "station.stone_bricks", "station minecraft:stone_bricks"), "at a workstation");
        has(play("farmer", "harvest.wheat", "block minecraft:wheat 1 64 1 7", "break 1 64 1"), "overlay: Harvest");
        has(play("mason", "mine.stone.cobblestone", "block minecraft:stone 1 64 1", "break 1 64 1"), "overlay: Mine");
        has(play("farmer", "bonemeal", "bonemeal 1 64 1"), "overlay: Use bone meal");
        has(play("butcher", "breed.cow", "spawn cow 6 64 6", "breed %s"), "overlay: Breed");
        has(play("leatherworker", "tame.horse", "spawn horse 6 64 7", "tame %s"), "overlay: Tame");
        has(play("shepherd", "shear.sheep", "spawn sheep 6 64 8", "shear %s"), "overlay: Shear");
        has(play("butcher", "milk.cow", "spawn cow 6 64 6", "milk %s"), "overlay: Milk");
        has(play("fisherman", "fill_bucket.cod_bucket", "fill minecraft:cod_bucket cod"), "overlay: Fill");
        has(play("librarian", "trade.paper", "trade " + librarian + " minecraft:paper"), "overlay: Buy");
        has(play("librarian", "enchant", "enchant 30"), "overlay: Enchant");
        has(play("cleric", "brew.healing", "brew minecraft:healing"), "overlay: Brew");
        has(play("cleric", "cure", "spawn zombie_villager 7 64 2", "convert %s"), "overlay: Cure");
        // A single golem completes this errand, so the overlay reads 1/1 and the ready title comes
        // in the same output.
        List<String> built = play("weaponsmith", "summon.iron_golem", "summon minecraft:iron_golem 1 64 1");
        has(built, "overlay: Build 1 entity.minecraft.iron_golem  ■■■■■■■■ 1/1");
        has(built, "title: Errand ready");
        // These visits are only seen after the 40 ticks that follow placing the structure or
        // biome.
        has(play("cartographer", "visit_structure.village", "structure minecraft:village_plains 0 64 0 5", "tick 40"),
                "overlay: Find village");
        has(play("cartographer", "visit_biome.is_forest", "biome minecraft:forest 0 64 0 5", "tick 40"), "overlay: Visit");
    }

    @Test
    void playOutsideTheObjectiveIsNotCounted() {
        village();
        // A skeleton is not a zombie, so kill.zombie ignores it.
        hasNot(play("weaponsmith", "kill.zombie", "spawn skeleton 5 64 5", "kill %s"), "overlay");
        // enchant 10 is not counted where enchant 30 was.
        hasNot(play("librarian", "enchant", "enchant 10"), "overlay");
        // Filling a milk bucket with no cow involved is not milking one.
        hasNot(play("butcher", "milk.cow", "fill minecraft:milk_bucket"), "overlay");
        // Summoned at 20, 64, 20 instead of 1, 64, 1, the golem is not counted.
        hasNot(play("weaponsmith", "summon.iron_golem", "summon minecraft:iron_golem 20 64 20"), "overlay");
        has(play("leatherworker", "tame.horse", "spawn horse 6 64 7", "tame %s"), "overlay: Tame");
        // A second taming right after shows no overlay.
        hasNot(run("tame " + spawn("spawn horse 6 64 8")), "overlay");
        // kill.undead does take the skeleton that kill.zombie refused.
        has(play("cleric", "kill.undead", "spawn skeleton 5 64 5", "kill %s"), "overlay: Defeat");
    }
}
