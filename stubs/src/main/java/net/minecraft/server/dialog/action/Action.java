// Stand-in for Minecraft's dialog Action: what a dialog button does when pressed.
package net.minecraft.server.dialog.action;

public interface Action {
}
