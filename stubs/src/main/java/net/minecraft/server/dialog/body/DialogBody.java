// Stand-in for Minecraft's DialogBody: a content element of a dialog.
package net.minecraft.server.dialog.body;

public interface DialogBody {
}
