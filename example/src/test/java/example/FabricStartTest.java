package example;

import org.junit.jupiter.api.Test;

/** S3: Fabric runs the entrypoints fabric.mod.json names; Fabric API's events and commands reach the mod. */
class FabricStartTest extends HostTest {

    @Test
    void entrypointsWireEventsAndCommands() {
        start("fabric");
        has(seen, "fabric: Villagers Remember 1.0.0 initialized");
        run("join Steve");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        run("tick 100");
        has(run("click " + villager), "dialog:  " + name(villager));
        has(run("clickblock 10 64 10"), "dialog: Village board of Millbrook");
        has(run("/errands"), "dialog: Errand journal");
    }
}
