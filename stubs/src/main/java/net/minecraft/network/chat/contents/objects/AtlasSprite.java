// Stand-in for Minecraft's AtlasSprite: an inline sprite from a texture atlas.
package net.minecraft.network.chat.contents.objects;

import net.minecraft.resources.Identifier;

public record AtlasSprite(Identifier atlas, Identifier sprite) implements ObjectInfo {
    public String description() { return "[" + sprite + "]"; }
}
