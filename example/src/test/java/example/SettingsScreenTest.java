/*
 * Runs the NeoForge client host. It opens the settings from the mod list and cancels, then opens
 * them over a connection as a plain player, who is refused. Finally it opens them as an admin,
 * whose entry is checked, saved and read back from the server.
 */
package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** C1: the settings screen on NeoForge's client: the mod list's config hook, and the server's config through ConfigSync. */
class SettingsScreenTest extends HostTest {

    @Test
    void adminSavesServerConfigOthersAreDenied() {
        start("neoforge-client");
        run("screen mods", "screen cycle Talk menu");
        has(run("screen press Cancel"), "client: screen Mods");
        run("join Alex", "connect", "/villagersremember");
        has(run("screen"), "client: Only server admins can change these settings.");
        // 3x is not a number, so the field shows red and Save goes inactive.
        run("screen press Done", "join Steve admin", "connect", "/villagersremember", "screen type Kill penalty = 3x");
        List<String> invalid = run("screen");
        has(invalid, "Kill penalty: \"3x\" (red)");
        has(invalid, "[Save] (inactive)");
        List<String> saved = run("screen type Kill penalty = 30", "screen press Save");
        has(saved, "[Steve] chat: Villagers Remember settings saved.");
        has(saved, "client: screen closed");
        List<String> server = run("/villagersremember", "screen");
        has(server, "client: Editing this server's settings.");
        has(server, "Kill penalty: \"30\"");
        has(server, "Talk menu: ON");
    }
}
