// Stand-in for Minecraft's dialog Input: an input control under the key its value is substituted for.
package net.minecraft.server.dialog;

import net.minecraft.server.dialog.input.InputControl;

public record Input(String key, InputControl control) {
}
