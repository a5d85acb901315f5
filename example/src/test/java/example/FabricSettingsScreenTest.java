package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** C1 on Fabric's client: Mod Menu's factory opens the screen over its parent; saves go through Fabric API's networking. */
class FabricSettingsScreenTest extends HostTest {

    @Test
    void modMenuSavesLocallyAdminSavesOnServer() {
        start("fabric-client");
        has(run("screen mods"), "client: screen Villagers Remember settings");
        has(run("screen type Hit penalty = 7", "screen press Save"), "client: screen Mods");
        run("join Steve admin", "connect", "/villagersremember");
        List<String> server = run("screen");
        has(server, "client: Editing this server's settings.");
        has(server, "Hit penalty: \"7\"");
        List<String> saved = run("screen type Kill penalty = 30", "screen press Save");
        has(saved, "[Steve] chat: Villagers Remember settings saved.");
        has(saved, "client: screen closed");
        has(run("screen mods", "screen"), "Kill penalty: \"30\"");
    }
}
