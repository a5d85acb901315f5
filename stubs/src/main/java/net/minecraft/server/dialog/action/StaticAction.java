// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.server.dialog.action;

public class StaticAction {
}
