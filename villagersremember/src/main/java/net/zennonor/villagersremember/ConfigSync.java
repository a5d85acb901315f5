package net.zennonor.villagersremember;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

/**
 * Settings over the wire. The client asks for the settings or sends new ones, and the server answers
 * with its own values and whether the player is allowed to change them.
 */
public final class ConfigSync {

    /** The player wants the settings: please. */
    public record Request() implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(VillagersRemember.id("settings_request"));

        /**
         * Carries no data; every decode gives a new empty Request.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.unit(new Request());

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    /** Settings from the player out to the server. */
    public record Update(String json) implements CustomPacketPayload {
        public static final Type<Update> TYPE = new Type<>(VillagersRemember.id("settings_update"));

        /**
         * The JSON is limited to 65536 characters on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Update> CODEC =
                ByteBufCodecs.stringUtf8(65536).map(Update::new, Update::json).cast();

        @Override
        public Type<Update> type() {
            return TYPE;
        }
    }

    /**
     * The server delivers settings. The JSON is only filled in if "allowed", otherwise the player
     * may not see or change them. "saved" marks an answer to an update that was applied;
     * "waystones" tells whether Waystones is available.
     */
    public record Settings(String json, boolean allowed, boolean saved, boolean waystones)
            implements CustomPacketPayload {
        public static final Type<Settings> TYPE = new Type<>(VillagersRemember.id("settings"));

        /**
         * All four fields travel as one JSON string, with the settings nested in it as a string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Settings> CODEC = ByteBufCodecs.stringUtf8(65536)
                .map(Settings::read, Settings::write).cast();

        private String write() {
            JsonObject out = new JsonObject();
            // The settings JSON is added as an escaped string, not as an object.
            out.addProperty("settings", json);
            out.addProperty("allowed", allowed);
            out.addProperty("saved", saved);
            out.addProperty("waystones", waystones);
            return out.toString();
        }

        private static Settings read(String text) {
            try {
                JsonObject in = JsonParser.parseString(text).getAsJsonObject();
                return new Settings(string(in, "settings"), bool(in, "allowed"), bool(in, "saved"),
                        bool(in, "waystones"));
            } catch (RuntimeException e) {
                // Text that cannot be read becomes empty settings with every flag false, so the
                // player counts as not allowed.
                return new Settings("", false, false, false);
            }
        }

        private static String string(JsonObject in, String key) {
            // A key that is missing or not a primitive gives "".
            return in.has(key) && in.get(key).isJsonPrimitive() ? in.get(key).getAsString() : "";
        }

        private static boolean bool(JsonObject in, String key) {
            // A key that is missing or not a primitive gives false.
            return in.has(key) && in.get(key).isJsonPrimitive() && in.get(key).getAsBoolean();
        }

        @Override
        public Type<Settings> type() {
            return TYPE;
        }
    }

    // --- Server side ---

    /** Answers a request: the values, if allowed, and the permission in one. */
    public static Settings answerRequest(ServerPlayer player) {
        boolean allowed = canEdit(player);
        // Without permission the values are left out and the JSON is "".
        return new Settings(allowed ? ErrandsConfig.toJson(ErrandsConfig.INSTANCE) : "", allowed, false,
                Waystones.available(player.level().getServer()));
    }

    /** Stores a save, if allowed, and answers either way with the current values. */
    public static Settings answerUpdate(ServerPlayer player, Update update) {
        // Permission is decided here on the server, whatever the client claims.
        boolean saved = apply(player.getScoreboardName(), canEdit(player), update.json());
        boolean allowed = canEdit(player);
        if (saved) {
            player.sendSystemMessage(Lang.tr(player, "config.saved").withStyle(ChatFormatting.GREEN));
        }
        return new Settings(allowed ? ErrandsConfig.toJson(ErrandsConfig.INSTANCE) : "", allowed, saved,
                Waystones.available(player.level().getServer()));
    }

    /** Admins, or the owner of a single-player world. */
    public static boolean canEdit(ServerPlayer player) {
        // On a dedicated server only admins pass; in a single-player world the owner passes as
        // well.
        return canEdit(player.permissions())
                || player.level().getServer().isSingleplayerOwner(player.nameAndId());
    }

    /** Whether the permissions reach admin level. */
    public static boolean canEdit(PermissionSet permissions) {
        return Commands.LEVEL_ADMINS.check(permissions);
    }

    /**
     * Applies new settings if allowed, reloads the errand pools and logs what changed. Returns
     * whether the settings were applied.
     */
    public static boolean apply(String who, boolean allowed, String json) {
        if (!allowed) {
            VillagersRemember.LOG.warn("{} tried to change the settings without permission", who);
            return false;
        }
        ErrandsConfig next = ErrandsConfig.fromJson(json);
        // Null means the JSON could not be read; nothing changes and the answer reports saved as
        // false.
        if (next == null) {
            return false;
        }
        // Taken before the replace, since afterwards INSTANCE is already the new config.
        List<String> changes = changes(ErrandsConfig.INSTANCE, next);
        ErrandsConfig.replace(next);
        // The errand pools are reloaded so the new settings take effect straight away.
        ErrandPools.reload(VillagersRemember.server());
        VillagersRemember.LOG.info("{} changed the settings: {}", who,
                changes.isEmpty() ? "nothing" : String.join(", ", changes));
        return true;
    }

    /** What changed, setting by setting: "name old -> new". */
    private static List<String> changes(ErrandsConfig before, ErrandsConfig after) {
        // Both configs are compared in their JSON form, e.g. "waystoneNames true -> false". Only
        // keys in the new config are listed, so a key that exists only in the old one is not
        // reported.
        JsonObject a = JsonParser.parseString(ErrandsConfig.toJson(before)).getAsJsonObject();
        JsonObject b = JsonParser.parseString(ErrandsConfig.toJson(after)).getAsJsonObject();
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            JsonElement old = a.get(e.getKey());
            if (!e.getValue().equals(old)) {
                out.add(e.getKey() + " " + old + " -> " + e.getValue());
            }
        }
        return out;
    }
}
