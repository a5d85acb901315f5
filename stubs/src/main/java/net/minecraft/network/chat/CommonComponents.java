// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.chat;

public class CommonComponents {
}
