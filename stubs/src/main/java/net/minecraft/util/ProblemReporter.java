// Stand-in for Minecraft's ProblemReporter: collects problems met while loading data.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
