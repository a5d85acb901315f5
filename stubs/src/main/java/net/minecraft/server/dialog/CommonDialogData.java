// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.server.dialog;

public class CommonDialogData {
}
