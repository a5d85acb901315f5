// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
