// Stand-in for Minecraft's PermissionCheck: passes when a permission set reaches an operator level.
package net.minecraft.server.permissions;

public record PermissionCheck(int level) {
    public boolean check(PermissionSet permissions) {
        return permissions.level() >= level;
    }
}
