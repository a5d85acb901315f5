// Stand-in for Minecraft's InputControl: a kind of dialog input field.
package net.minecraft.server.dialog.input;

public interface InputControl {
}
