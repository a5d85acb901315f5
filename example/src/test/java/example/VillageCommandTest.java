/*
 * Checks /errands village outside and inside a village. Outside, both the info and the rename are
 * refused. Inside, it reports bells, residents, workers and standing, and only an admin can rename
 * the village.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J7: /errands village tells about the village the player stands in; admins can rename it. */
class VillageCommandTest extends HostTest {

    @Test
    void infoAndRenameInsideAVillageOnly() {
        start("paper");
        run("join Alex", "join Steve admin", "/errands village name Nowhere");
        has(seen, "You are not in a village");
        has(run("/errands village"), "You are not in a known village.");
        run("villager farmer 2 5 64 5 10 64 10", "villager librarian 1 7 64 5 10 64 10", "tick 100");
        List<String> info = run("/errands village");
        has(info, "Millbrook at 10, 64, 10: 1 bells, 2 residents, 2 workers. Your standing: Unknown (0 points)");
        has(info, "{farmer=1, librarian=1}");
        has(run("/errands village name Oakvale"), "Village renamed to Oakvale");
        has(run("/errands village"), "Oakvale at 10, 64, 10");
        run("player Alex");
        // For the non-admin, the name subcommand does not exist at all.
        has(run("/errands village name Elmwood"), "Unknown or incomplete command");
    }
}
