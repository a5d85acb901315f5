// Stand-in for Minecraft's SoundEvent: a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {}
