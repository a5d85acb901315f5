// Stand-in for Minecraft's CommandTemplate: a button that runs a command built from the dialog's inputs.
package net.minecraft.server.dialog.action;

public record CommandTemplate(ParsedTemplate template) implements Action {
}
