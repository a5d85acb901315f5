// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement; a made advancement
// is announced to everyone online. Saved with the world in a file: the completed criteria by advancement id.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PlayerAdvancements {
    private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();
    private final PlayerList players;
    private final UUID owner;
    private final Path file;
    /** The completed criteria as last saved, by advancement id. */
    private final CompoundTag saved;

    public PlayerAdvancements(PlayerList players, UUID owner, Path file) {
        this.players = players;
        this.owner = owner;
        this.file = file;
        try {
            // Reads compressed NBT; Minecraft keeps advancement progress in a JSON file with a
            // completion date per criterion.
            saved = Files.exists(file) ? NbtIo.readCompressed(file) : new CompoundTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), k -> {
            AdvancementProgress started = new AdvancementProgress(holder.value());
            for (Tag criterion : saved.getListOrEmpty(k.toString())) started.grantProgress(((StringTag) criterion).value());
            return started;
        });
    }

    /** Completes one criterion; true if that changed anything. */
    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress progress = getOrStartProgress(holder);
        if (!progress.grantProgress(criterion)) return false;
        ServerPlayer player = players.getPlayer(owner);
        // Only announces in chat; Minecraft also grants the advancement's rewards, checks a game
        // rule before announcing and sends a translated message.
        if (progress.isDone() && holder.value().announced() != null && player != null) {
            Component made = Component.literal(player.getScoreboardName() + " has made the advancement ["
                    + holder.value().announced() + "]");
            for (ServerPlayer p : players.getPlayers()) p.sendSystemMessage(made);
        }
        return true;
    }

    public void save() {
        progress.forEach((id, p) -> {
            ListTag criteria = new ListTag();
            p.getCompletedCriteria().forEach(c -> criteria.add(StringTag.valueOf(c)));
            saved.put(id.toString(), criteria);
        });
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(saved, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
