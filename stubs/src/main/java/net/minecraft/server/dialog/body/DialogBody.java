// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.server.dialog.body;

public class DialogBody {
}
