// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.server.players;

public class NameAndId {
}
