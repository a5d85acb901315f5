// Stand-in for Minecraft's MultiActionDialog: a dialog with a grid of action buttons and an exit button.
package net.minecraft.server.dialog;

import java.util.List;
import java.util.Optional;

public record MultiActionDialog(CommonDialogData common, List<ActionButton> actions, Optional<ActionButton> exitAction,
        int columns) implements Dialog {
}
