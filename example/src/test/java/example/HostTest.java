package example;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.npc.villager.Villager;
import net.zennonor.villagersremember.AdminCommands;
import net.zennonor.villagersremember.ErrandText;
import net.zennonor.villagersremember.VillageRegistry;

/** Tests start the mod the way the example does and drive it with console lines. */
abstract class HostTest {
    @TempDir
    Path folder;
    Host host;
    /** Everything printed since the server started. */
    final List<String> seen = new ArrayList<>();

    Host start(String loader) {
        host = Host.start(loader, folder);
        seen.addAll(host.out);
        return host;
    }

    /** Starts the Paper server with these settings in the plug-in's config file. */
    Host startPaper(String config) throws java.io.IOException {
        Files.writeString(Files.createDirectories(folder.resolve("plugins/VillagersRemember")).resolve("villagersremember.json"), config);
        return start("paper");
    }

    /** Runs console lines; returns what they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        seen.addAll(out);
        return out;
    }

    /** Runs a line that spawns an entity; returns its number, e.g. "#2". */
    String spawn(String line) {
        List<String> out = run(line);
        String last = out.get(out.size() - 1);
        return last.substring(last.lastIndexOf('#'));
    }

    /** The name the current player sees a villager by, e.g. "Gideon". */
    String name(String villager) {
        Villager v = (Villager) host.entity(villager);
        return ErrandText.villagerName(host.player, v.getUUID(), v);
    }

    /** The name admin commands take for a resident villager: its name, made unique in its village. */
    String resident(String villager) {
        UUID id = host.entity(villager).getUUID();
        for (VillageRegistry.Village v : VillageRegistry.get(host.server).all())
            for (var r : AdminCommands.residentNames(host.server, host.player, v).entrySet())
                if (r.getValue().id.equals(id)) return r.getKey();
        return fail("no resident " + villager);
    }

    /** Clicks the latest shown button whose label contains the text. */
    List<String> press(String label) {
        Pattern button = Pattern.compile("\\[[^\\]]*" + Pattern.quote(label) + "[^\\]]*\\] (/.+)$");
        for (int i = seen.size() - 1; i >= 0; i--) {
            Matcher m = button.matcher(seen.get(i));
            if (m.find()) return run(m.group(1));
        }
        return fail("no button " + label + " in " + seen);
    }

    static void has(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> "no \"" + text + "\" in " + out);
    }

    static void hasNot(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(l -> l.contains(text)), () -> "\"" + text + "\" in " + out);
    }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }
}
