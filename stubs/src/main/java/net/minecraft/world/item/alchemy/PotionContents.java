// Stand-in for Minecraft's PotionContents: the potion a potion item holds, if any.
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import net.minecraft.core.Holder;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public PotionContents(Holder<Potion> potion) { this(Optional.of(potion)); }
}
