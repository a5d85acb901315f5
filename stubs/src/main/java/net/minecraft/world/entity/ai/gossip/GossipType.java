// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.entity.ai.gossip;

public class GossipType {
}
