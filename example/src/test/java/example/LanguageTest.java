package example;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J1 and J4 in the language the config sets: the villager's and the village's names and texts come from its files. */
class LanguageTest extends HostTest {

    @Test
    void greetingAndBoardComeInTheConfiguredLanguage() throws Exception {
        startPaper("{\"language\": \"bg_bg\"}");
        run("join Steve");
        String villager = spawn("villager farmer 2 5 64 5 10 64 10");
        run("tick 100");
        List<String> greeting = run("click " + villager);
        has(greeting, "dialog:  " + name(villager));
        has(greeting, "[Задачи (");
        has(run("clickblock 10 64 10"), "dialog: Табло на селото Сърнево");
    }
}
