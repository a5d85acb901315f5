// Stand-in for Minecraft's PlayerSprite: an inline player head sprite.
package net.minecraft.network.chat.contents.objects;

import net.minecraft.world.item.component.ResolvableProfile;

public record PlayerSprite(ResolvableProfile player, boolean hat) implements ObjectInfo {
    public String description() { return "[head]"; }
}
