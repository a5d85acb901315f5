// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.sounds;

public class SoundSource {
}
