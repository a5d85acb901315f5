package example;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J20: admins who join hear of a newer version for their loader from the release listing; others do not. */
class UpdateCheckTest extends HostTest {

    @Test
    void adminHearsOfTheNewestVersionForPaperOthersDoNot() throws Exception {
        Files.writeString(folder.resolve("releases.json"), "{\"paper\": [\"1.9.2\", \"1.10.0\", \"1.0.0\"], \"fabric\": [\"9.0.0\"]}");
        start("paper");
        hasNot(run("join Alex"), "is out");
        List<String> out = run("join Steve admin");
        has(out, "[Steve] chat: Villagers Remember 1.10.0 is out (this server runs 1.0.0).");
        has(out, "[Steve] chat: Enjoying the mod? Tell a friend about it.");
        hasNot(out, "[Alex] chat: Villagers");
    }
}
