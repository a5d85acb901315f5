// Stand-in for Minecraft's ClientInformation: the client settings a player sent, here its language.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}
