// Stand-in for Minecraft's ResolvableProfile: a head's owner, a full profile or only a UUID.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(UUID id, Optional<GameProfile> profile) {
    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile.id(), Optional.of(profile));
    }

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(id, Optional.empty());
    }
}
