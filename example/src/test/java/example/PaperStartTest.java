/*
 * Starts the Paper host, then checks the written config file, the loaded errand pools and the
 * reload result. After a player has met a villager, stopping the host must leave errands.dat and
 * exactly one more file in the mod's data folder.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.zennonor.villagersremember.ErrandPools;

import org.junit.jupiter.api.Test;

/** S1: Paper's bootstrap offers the bundled data pack, the plug-in enables and disables. */
class PaperStartTest extends HostTest {

    @Test
    void enablesWithItsDataAndWritesSavedDataOnDisable() throws Exception {
        start("paper");
        has(seen, "enabled");
        assertTrue(Files.exists(folder.resolve("plugins/VillagersRemember/villagersremember.json")));
        assertNotNull(ErrandPools.get("minecraft:farmer"), "the data pack's pools are loaded");
        has(run("console /errands reload"), "result: 1");
        run("join Steve");
        String villager = spawn("villager farmer 1 5 64 5 10 64 10");
        run("tick 100", "click " + villager);
        host.stop();
        host = null;
        assertTrue(Files.exists(folder.resolve("world/data/villagersremember/errands.dat")));
        // errands.dat and exactly one other file.
        assertEquals(2, Files.list(folder.resolve("world/data/villagersremember")).count());
    }
}
