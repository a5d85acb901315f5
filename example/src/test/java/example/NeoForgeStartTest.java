package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** S2: NeoForge builds the @Mod classes of its side; its game events reach the mod through NeoForgeEntry. */
class NeoForgeStartTest extends HostTest {

    @Test
    void entryTakesRightClicksAndDeaths() {
        start("neoforge");
        has(seen, "neoforge: villagersremember 1.0.0 loaded (DEDICATED_SERVER)");
        run("join Steve");
        // The client @Mod class is not built on a dedicated server.
        has(run("/villagersremember"), "Unknown or incomplete command");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        run("tick 100");
        List<String> greeting = run("click " + villager);
        has(greeting, "handled");
        has(greeting, "dialog:  " + name(villager));
        run("kill " + villager);
        has(run("/errands village"), "Your standing: Unknown (-25 points)");
    }
}
