// Stand-in for Minecraft's Dialog: a server-defined screen shown to a player.
package net.minecraft.server.dialog;

public interface Dialog {
    CommonDialogData common();
}
