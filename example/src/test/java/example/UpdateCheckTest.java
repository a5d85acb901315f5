package example;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import releases.ReleaseListingServer;

/** J20: admins who join hear of a newer version for their loader from the release listing; others do not. */
class UpdateCheckTest extends HostTest {

    @Test
    void adminHearsOfTheNewestVersionForPaperOthersDoNot() throws Exception {
        try (ReleaseListingServer listing = new ReleaseListingServer(Map.of(
                "paper", List.of("1.9.2", "1.10.0", "1.0.0"), "fabric", List.of("9.0.0")))) {
            System.setProperty("villagersremember.updateUrl", listing.url());
            start("paper");
            while (listing.served() == 0) Thread.sleep(20);
            Thread.sleep(300);
            hasNot(run("join Alex"), "is out");
            List<String> out = run("join Steve admin");
            has(out, "[Steve] chat: Villagers Remember 1.10.0 is out (this server runs 1.0.0).");
            has(out, "[Steve] chat: Enjoying the mod? Tell a friend about it.");
            hasNot(out, "[Alex] chat: Villagers");
        } finally {
            System.clearProperty("villagersremember.updateUrl");
        }
    }
}
