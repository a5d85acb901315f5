// Stand-in for Minecraft's PermissionSet: what a player or command source may do, as an operator level (0 to 4).
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
}
