// Stand-in for Minecraft's DialogAction: what the client does with the dialog after a button runs.
package net.minecraft.server.dialog;

public enum DialogAction {
    CLOSE, NONE, WAIT_FOR_RESPONSE
}
