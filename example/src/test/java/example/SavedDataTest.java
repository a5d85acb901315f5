/*
 * Starts with a config named villageerrands.json and expects it renamed to villagersremember.json
 * with its xpMultiplier kept. It then stores a village name, an errand and fame, stops the host,
 * moves the data folder to villageerrands and starts again on the same folder. All three values
 * must come back, and the folder must be moved back.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J21: saved data survives a restart on the same folder; the old data folder and config file are taken over. */
class SavedDataTest extends HostTest {

    @Test
    void secondStartFindsTheDataAndTakesOverTheOldNames() throws Exception {
        Path config = Files.createDirectories(folder.resolve("plugins/VillagersRemember"));
        Files.writeString(config.resolve("villageerrands.json"), "{\"xpMultiplier\": 2.5}");
        start("paper");
        assertTrue(Files.exists(config.resolve("villagersremember.json")) && !Files.exists(config.resolve("villageerrands.json")));
        run("join Steve admin");
        String farmer = spawn("villager farmer 2 5 64 5 10 64 10");
        run("tick 100");
        run("/errands village name Oakham", "/errands give Steve 1 " + resident(farmer) + " deliver.bread", "/errands fame Steve set 120");
        has(run("/errands xp"), "Experience multiplier: x2.5");
        host.stop();
        Path data = folder.resolve("world/data");
        // After this move the second start can find the data only under the villageerrands name.
        Files.move(data.resolve("villagersremember"), data.resolve("villageerrands"));
        start("paper");
        run("join Steve admin");
        has(run("/errands village"), "Oakham at 10, 64, 10");
        has(run("/errands fame Steve"), "Steve: 120 fame, title Helper");
        has(run("/errands"), "Errands: 1 / 5");
        assertTrue(Files.exists(data.resolve("villagersremember/errands.dat")) && !Files.exists(data.resolve("villageerrands")));
    }
}
