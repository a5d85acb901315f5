// Stand-in for Minecraft's Advancement: here just the names of its criteria, all required.
package net.minecraft.advancements;

import java.util.List;

public record Advancement(List<String> criteria) {
}
