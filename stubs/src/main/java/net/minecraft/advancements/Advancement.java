// Stand-in for Minecraft's Advancement: here just the names of its criteria, all required, and the title
// announced in chat when it is made (null when it is not announced).
package net.minecraft.advancements;

import java.util.List;

public record Advancement(List<String> criteria, String announced) {
}
