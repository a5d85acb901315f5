// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.chat.contents.objects;

public class AtlasSprite {
}
