// Stand-in (skeleton): to be filled by its owner.
package net.minecraft;

public class ChatFormatting {
}
