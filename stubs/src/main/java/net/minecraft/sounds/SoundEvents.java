// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Holds only a few sounds, unlike Minecraft's SoundEvents, which registers every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn").value();
    public static final SoundEvent ENDER_CHEST_OPEN = register("block.ender_chest.open").value();
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = register("block.note_block.chime");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup").value();
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete").value();
    public static final SoundEvent VILLAGER_CELEBRATE = register("entity.villager.celebrate").value();
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no").value();
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes").value();

    private static Holder.Reference<SoundEvent> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
    }
}
