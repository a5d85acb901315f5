/*
 * Builds a per-player HUD entirely from packets sent to that one player: a scoreboard sidebar,
 * floating "!"/"?" markers and optional nameplates above villagers, and a title toast with a
 * chime. tick() drives it: the ready check and the sidebar run every 10 ticks, while markers and
 * names run every 20 ticks and only once 40 ticks have passed since the player joined. Each
 * player's last sent state lives in a PlayerHud keyed by UUID, so the sidebar only sends changed
 * lines and the markers only resend changed metadata. Markers and nameplates are client-only
 * TextDisplays that take their ids from throwaway entities. They are attached by a set-passengers
 * packet that merges the villager's real passengers with both displays, so that packet is rebuilt
 * whenever either map changes.
 */
package net.zennonor.villagersremember;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.zennonor.villagersremember.ui.Icons;

/**
 * Per-player HUD: the sidebar tracker (tracked villages, group orders and errands with
 * objective progress), floating villager markers (! offer / ? ready or waiting) and name
 * plates as TextDisplays riding the villager via passenger packets, and the ready toast.
 * All of it is sent as packets to the player only.
 */
public final class Hud {
    /**
     * Objective name shared by the add, change and remove packets and by every "lineN" score
     * holder, so all sidebar lines belong to this one objective.
     */
    private static final String OBJECTIVE = "villagersremember";
    private static final int MAX_LINES = 15; // height of the scoreboard
    /**
     * Objective values need a scoreboard to be built; this one is never displayed and only backs
     * the objectives serialized into packets.
     */
    private static final Scoreboard DUMMY_BOARD = new Scoreboard();
    /** Whether the mixins are applied (NeoForge, Fabric); on Paper the name keys are read by name. */
    private static final boolean MIXINS = net.zennonor.villagersremember.mixin.EntityNameAccessor.class.isAssignableFrom(Entity.class);

    /**
     * Result of mark(); NONE means the villager gets no marker display at all.
     */
    private enum Mark { NONE, OFFER, READY, WAITING }

    /**
     * Pairs a client-only display id with the mark last sent for it, so markers() sends new
     * metadata only when the mark actually changes.
     */
    private static final class Marker {
        final int displayId;
        Mark mark;
        Marker(int displayId, Mark mark) { this.displayId = displayId; this.mark = mark; }
    }

    /** One sidebar line: left = name with icon, right = progress bar (null = blank). */
    private record Line(Component left, Component right) {
        /**
         * Header lines have no right column; a null right makes sidebar() use BlankFormat, so no
         * number is shown.
         */
        static Line of(Component left) { return new Line(left, null); }
    }

    /**
     * Everything last sent to one client, kept so that each refresh can send just the difference.
     */
    private static final class PlayerHud {
        ServerPlayer entity;       // identity: a re-logged player is a fresh instance
        int since;                 // server tick the hud was joined
        /**
         * Errand ids already toasted; checkReady trims this to the currently ready ids, so a toast
         * fires once per stretch of readiness.
         */
        final Set<String> readyNotified = new HashSet<>();
        // Last sent sidebar state, so ticks only update changed lines and remove stale ones.
        final List<Line> lines = new java.util.ArrayList<>();
        /**
         * Title last sent; compared with equals so the change packet goes out only when the text
         * differs.
         */
        Component title;
        /**
         * True while the objective exists on the client and is bound to the sidebar slot.
         */
        boolean sidebar;
        // Entity id -> marker display; streamed to the player as passengers of each villager.
        final Map<Integer, Marker> markers = new HashMap<>();
        // Villager id -> tick its name was last sent.
        final Map<Integer, Integer> named = new HashMap<>();
        // Always mode: visible nameplate display id per villager.
        final Map<Integer, Integer> nameplates = new HashMap<>();
    }

    /**
     * Entries stay until forget() is called; a rejoining player reuses the entry, but hud() wipes
     * its cached ids first.
     */
    private static final Map<java.util.UUID, PlayerHud> HUDS = new HashMap<>();

    /** Drop all cached HUD state for a player. */
    public static void forget(java.util.UUID player) {
        // A dropped entry is recreated empty by hud() the next time this player is refreshed.
        HUDS.remove(player);
    }

    /**
     * Looks up or creates the cache, then resets it when the ServerPlayer object differs. A new
     * object means a fresh client without the fake displays or the objective, so the old ids would
     * point at nothing. readyNotified is kept, so an errand already toasted is not toasted again
     * after a rejoin while it stays ready.
     */
    private static PlayerHud hud(ServerPlayer player) {
        PlayerHud hud = HUDS.computeIfAbsent(player.getUUID(), k -> new PlayerHud());
        if (hud.entity != player) {
            hud.entity = player;                                        // rejoined: all cache ids are dead
            // Join tick used by tick() to hold off markers and names for the first 40 ticks.
            hud.since = player.level().getServer().getTickCount();
            hud.markers.clear();
            hud.named.clear();
            hud.nameplates.clear();
            hud.lines.clear();
            hud.title = null;
            hud.sidebar = false;
        }
        return hud;
    }

    /** Cheap periodic refresh: sidebar (and ready toast) every 10 ticks, markers and names every 20. */
    public static void tick(MinecraftServer server) {
        // Example with since = 100: tick 130 runs only the ready check and the sidebar; tick 140
        // fails tick - since > 40 (40 is not greater); tick 160 (60 > 40) also runs markers and
        // names.
        int tick = server.getTickCount();
        if (tick % 10 != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerHud hud = hud(player);
            // State is fetched once per player per pass and shared by the ready check, the sidebar
            // and the markers.
            ErrandsData.PlayerState state = ErrandService.state(player);
            checkReady(player, hud, state);
            if (ErrandsConfig.INSTANCE.showTracker) sidebar(player, hud, state);
            if (ErrandsConfig.INSTANCE.showMarkers && tick % 20 == 0 && tick - hud.since > 40) markers(player, hud, state);
            if (tick % 20 == 0 && tick - hud.since > 40) names(player, hud, tick);
        }
    }

    /** Force an immediate sidebar+marker refresh. */
    public static void refresh(ServerPlayer player) {
        // Skips the tick gating and the 40-tick join delay; names are not touched here and wait
        // for the next 20-tick pass.
        PlayerHud hud = hud(player);
        ErrandsData.PlayerState state = ErrandService.state(player);
        if (ErrandsConfig.INSTANCE.showTracker) sidebar(player, hud, state);
        if (ErrandsConfig.INSTANCE.showMarkers) markers(player, hud, state);
    }

    /**
     * Shows a title to this player only: fade-in 8, stay 50 and fade-out 12 ticks. The timing
     * packet is sent before the texts so that it applies to this title.
     */
    public static void title(ServerPlayer player, Component title,
                             Component subtitle) {
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(8, 50, 12));
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(title));
    }

    /** One-shot toast when an errand can be handed in. */
    public static void ready(ServerPlayer player, ErrandsData.Active active) {
        PlayerHud hud = hud(player);
        // Set.add returns false when the id is already present, which turns repeated calls while
        // an errand stays ready into a no-op.
        if (!hud.readyNotified.add(active.errand.id())) return;
        Errand e = active.errand;
        // The villager may not be loaded in the player's level; a null v is passed on to
        // villagerName.
        net.minecraft.world.entity.npc.villager.Villager v = player.level()
                .getEntity(e.villager()) instanceof net.minecraft.world.entity.npc.villager.Villager vv ? vv : null;
        title(player, Lang.tr(player, "title.ready").withStyle(ChatFormatting.GOLD),
                Lang.tr(player, "title.ready_sub", ErrandText.villagerName(player, e.villager(), v))
                        .withStyle(ChatFormatting.YELLOW));
        // Played at the player's own position, so only this player hears the chime.
        sound(player, net.minecraft.sounds.SoundEvents.NOTE_BLOCK_CHIME.value(), 1f, 1.2f);
    }

    /**
     * Collects the ids that can be handed in right now and calls ready() for each; ready()
     * de-duplicates. Example: errand A turns ready at tick 10 and is toasted; at tick 20 nothing
     * happens; at tick 30 it is no longer ready, so retainAll drops it; when it turns ready again
     * it is toasted again.
     */
    private static void checkReady(ServerPlayer player, PlayerHud hud, ErrandsData.PlayerState state) {
        Set<String> ready = new HashSet<>();
        for (ErrandsData.Active a : state.active) {
            if (!ErrandService.canHandIn(player, a)) continue;
            ready.add(a.errand.id());
            ready(player, a);
        }
        hud.readyNotified.retainAll(ready); // re-arm once an errand is no longer ready
    }

    /**
     * Uses the PLAYERS source at the player's coordinates, with a seed drawn from the player's
     * random.
     */
    public static void sound(ServerPlayer player, net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), net.minecraft.sounds.SoundSource.PLAYERS,
                player.getX(), player.getY(), player.getZ(), volume, pitch, player.getRandom().nextLong()));
    }

    // ---------------------------------------------------------------- sidebar

    private static void sidebar(ServerPlayer player, PlayerHud hud, ErrandsData.PlayerState state) {
        // Rebuilt from scratch on every call, then diffed against hud.lines further down.
        List<Line> lines = new java.util.ArrayList<>();
        var level = player.level();
        VillageRegistry registry = VillageRegistry.get(level.getServer());

        // Tracked villages (reputation bars) and group orders first, then tracked errands.
        for (String key : state.trackedVillages) {
            // Reserves three lines (header plus two progress bars) even for a village at max tier,
            // which adds only the header. Example: with 13 lines already, 13 + 3 = 16 > 15, so the
            // loop stops.
            if (lines.size() + 3 > MAX_LINES) break;
            // Finds the village whose center maps to the tracked key; keys with no matching
            // village are skipped.
            var v = registry.all().stream()
                    .filter(x -> ErrandsData.villageKey(x.center).equals(key)).findFirst();
            if (v.isEmpty()) continue;
            Reputation.Standing s = Reputation.standing(state, Optional.of(v.get().center));
            lines.add(Line.of(Component.empty().append(Icons.of(Items.BELL))
                    .append(Component.literal(ErrandText.villageName(player, v.get().center)).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Lang.tr(player, "rep.village." + s.tier()).withColor(ErrandText.tierColor(s.tier())))));
            // At max tier only the header line is added.
            if (!s.max()) {
                // Negative points are clamped to 0, so the bar starts empty instead of below zero.
                lines.add(new Line(Component.literal("  ").append(
                        Lang.tr(player, "side.village_points").withStyle(ChatFormatting.GRAY)),
                        ErrandText.bar(Math.max(0, s.points()), s.nextPoints(), 5)));
                // The label key is picked by the next tier, tier + 1.
                lines.add(new Line(Component.literal("  ").append(
                        Lang.tr(player, "side.need." + (s.tier() + 1)).withStyle(ChatFormatting.GRAY)),
                        ErrandText.bar(s.haveCount(), s.needCount(), s.needCount())));
            }
        }
        for (String key : state.trackedOrders) {
            // Each order needs exactly two lines: a header and the progress line.
            if (lines.size() + 2 > MAX_LINES) break;
            var v = registry.all().stream()
                    .filter(x -> ErrandsData.villageKey(x.center).equals(key)).findFirst();
            if (v.isEmpty()) continue;
            Optional<GroupOrder.View> view = GroupOrder.current(level.getServer(), v.get());
            // Villages without a current order add nothing.
            if (view.isEmpty()) continue;
            GroupOrder.View gv = view.get();
            // Capped so over-delivery cannot overfill the bar: with target 64 and progress 70, the
            // bar shows 64/64.
            int progress = Math.min(gv.order().progress, gv.target());
            lines.add(Line.of(Component.empty().append(Icons.of(gv.kind().icon))
                    .append(Lang.tr(player, "group." + gv.kind().key() + ".name")
                            .withStyle(gv.done() ? ChatFormatting.GREEN : ChatFormatting.GOLD))
                    .append(Component.literal(" · " + ErrandText.villageName(player, v.get().center))
                            .withStyle(ChatFormatting.DARK_GRAY))));
            // The player's own share, 0 if they gave nothing; it appears in the text, while the
            // bar shows the progress of the whole village.
            int mine = gv.order().contrib.getOrDefault(player.getUUID(), 0);
            lines.add(new Line(Component.literal("  ").append(
                    Lang.tr(player, "side.order_mine", mine).withStyle(ChatFormatting.GRAY)),
                    ErrandText.bar(progress, gv.target(), 5)));
        }

        // Only tracked errands are shown, in the order of state.active.
        for (ErrandsData.Active a : state.active) {
            if (!state.isTracked(a.errand.id())) continue;
            Errand e = a.errand;
            // Stop once this header plus all its objectives no longer fit the scoreboard.
            if (lines.size() + 1 + e.objectives().size() > MAX_LINES) break;
            // Null when the villager is not loaded in this level; villagerName is given the UUID
            // as well.
            var v = level.getEntity(e.villager()) instanceof net.minecraft.world.entity.npc.villager.Villager vv ? vv : null;
            net.minecraft.network.chat.MutableComponent header = Component.empty()
                    .append(VillagerHeads.face(ErrandText.path(e.profession()), ErrandText.path(e.villagerType())))
                    .append(" ").append(Component.literal(ErrandText.villagerName(player, e.villager(), v)).withStyle(ChatFormatting.WHITE));
            // A gold tick marks errands that can be handed in now.
            if (ErrandService.canHandIn(player, a)) header.append(Component.literal(" ✔").withStyle(ChatFormatting.GOLD));
            lines.add(Line.of(header));
            for (int k = 0; k < e.objectives().size(); k++) {
                Objective o = e.objectives().get(k);
                int done = ErrandService.progress(player, a, k);
                // Finished objectives turn gray but keep their bar.
                boolean finished = done >= o.needed();
                // <icon> <short name>, with the progress bar in the right column.
                net.minecraft.network.chat.MutableComponent text = Component.literal("  ")
                        .append(Icons.of(ErrandText.icon(o).getItem()))
                        .append(ErrandText.shortName(player, a.errand, o)
                                .withStyle(finished ? ChatFormatting.GRAY : ChatFormatting.WHITE));
                lines.add(new Line(text, ErrandText.bar(done, o.needed(), 5)));
            }
        }

        // With nothing to show, the objective is removed only if it was shown before, and the
        // cache is reset so a later non-empty state recreates it from scratch.
        if (lines.isEmpty()) {
            if (hud.sidebar) {
                // Method 1 removes the objective (0 adds, 2 changes it); the client drops its
                // lines with it, so hud.lines is cleared to force a full resend next time.
                player.connection.send(new ClientboundSetObjectivePacket(objective(Component.empty()), 1));
                hud.sidebar = false;
                hud.lines.clear();
                hud.title = null;
            }
            return;
        }

        Component title = Component.empty().append(Icons.of(Items.WRITABLE_BOOK))
                .append(Lang.tr(player, "tracker.title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // First display: the objective must be added (method 0) before the display packet binds it
        // to the sidebar by name.
        if (!hud.sidebar) {
            net.minecraft.world.scores.Objective objective = objective(title);
            player.connection.send(new ClientboundSetObjectivePacket(objective, 0));
            player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, objective));
            hud.sidebar = true;
            hud.title = title;
        } else if (!title.equals(hud.title)) {
            // Method 2 updates only the display name of the existing objective.
            player.connection.send(new ClientboundSetObjectivePacket(objective(title), 2));
            hud.title = title;
        }

        // Only changed lines are sent; the score orders the lines and the number format
        // shows the right column.
        for (int i = 0; i < lines.size(); i++) {
            // Line is a record, so equals compares both components. Example: when only one
            // objective's count changes, only that line's score packet is sent.
            if (i < hud.lines.size() && lines.get(i).equals(hud.lines.get(i))) {
                continue;
            }
            Line line = lines.get(i);
            // FixedFormat shows the right component in place of the score number; BlankFormat
            // shows nothing there.
            net.minecraft.network.chat.numbers.NumberFormat fmt = line.right() == null
                    ? net.minecraft.network.chat.numbers.BlankFormat.INSTANCE
                    : new net.minecraft.network.chat.numbers.FixedFormat(line.right());
            // Holder "line" + i with score 15 - i; for three lines the scores are 15, 14 and 13,
            // top to bottom.
            player.connection.send(new ClientboundSetScorePacket("line" + i, OBJECTIVE, MAX_LINES - i,
                    Optional.of(line.left()), Optional.of(fmt)));
        }
        // Resets lines that no longer exist: with 6 lines before and 4 now, line4 and line5 are
        // reset.
        for (int i = lines.size(); i < hud.lines.size(); i++) {
            player.connection.send(new ClientboundResetScorePacket("line" + i, OBJECTIVE));
        }
        // The cache now mirrors exactly what the client shows.
        hud.lines.clear();
        hud.lines.addAll(lines);
    }

    /**
     * Builds a new objective for each packet; the default BlankFormat hides numbers, and the false
     * disables auto-updating the display.
     */
    private static net.minecraft.world.scores.Objective objective(Component title) {
        return new net.minecraft.world.scores.Objective(DUMMY_BOARD, OBJECTIVE, ObjectiveCriteria.DUMMY,
                title, ObjectiveCriteria.RenderType.INTEGER, false,
                net.minecraft.network.chat.numbers.BlankFormat.INSTANCE);
    }

    // ----------------------------------------------------- villager names

    /**
     * Shows generated names for nearby villagers without a custom name: sent as a hidden
     * custom name, and in always mode also as a visible nameplate TextDisplay riding the
     * villager. Names are resent every 200 ticks.
     */
    private static void names(ServerPlayer player, PlayerHud hud, int tick) {
        // Null or "off" disables names; "look" sends only the hidden custom name, which the client
        // shows when the villager is looked at; any other value means always.
        String mode = ErrandsConfig.INSTANCE.villagerNames;
        if (mode == null || mode.equalsIgnoreCase("off")) return;
        boolean always = !mode.equalsIgnoreCase("look");
        ServerLevel level = player.level();

        int range = ErrandsConfig.INSTANCE.villagerNameRange;
        Map<Integer, net.minecraft.world.entity.npc.villager.Villager> near = new HashMap<>();
        // Villagers with a real custom name are skipped so their name is never overwritten.
        for (var v : level.getEntitiesOfClass(net.minecraft.world.entity.npc.villager.Villager.class,
                new AABB(player.blockPosition()).inflate(range), LivingEntity::isAlive)) {
            if (!v.hasCustomName()) near.put(v.getId(), v);
        }
        // Remove nameplates for villagers that left range, or all of them in look mode.
        java.util.Iterator<Map.Entry<Integer, Integer>> it = hud.nameplates.entrySet().iterator();
        // Plates are removed for villagers out of range, or for all villagers in look mode.
        while (it.hasNext()) {
            var e = it.next();
            if (always && near.containsKey(e.getKey())) continue;
            player.connection.send(new ClientboundRemoveEntitiesPacket(
                    new int[] {e.getValue()}));
            // The villager may be gone; if it still exists, its passengers are resent without the
            // plate.
            Entity v = level.getEntity(e.getKey());
            // Removal comes before passengers() so the rebuilt packet no longer lists the plate.
            it.remove();
            if (v != null) player.connection.send(passengers(v, hud));
        }
        for (var v : near.values()) {
            Integer sent = hud.named.get(v.getId());
            // names() runs every 20 ticks, so a name sent at tick 1000 is resent at tick 1200.
            boolean resend = sent == null || tick - sent >= 200; // periodic resend
            Component name = Component.literal(ErrandText.villagerName(player, v.getUUID(), v));
            if (resend) {
                hud.named.put(v.getId(), tick);
                // Overrides the custom name for this client only and sets it not always visible;
                // in always mode the TextDisplay plate shows the name instead.
                player.connection.send(new ClientboundSetEntityDataPacket(
                        v.getId(), List.of(
                        net.minecraft.network.syncher.SynchedEntityData.DataValue.create(
                                MIXINS ? net.zennonor.villagersremember.mixin.EntityNameAccessor.villagersremember$customName()
                                        : Platform.<net.minecraft.network.syncher.EntityDataAccessor<Optional<Component>>>hiddenField(Entity.class, "DATA_CUSTOM_NAME"),
                                Optional.of(name)),
                        net.minecraft.network.syncher.SynchedEntityData.DataValue.create(
                                MIXINS ? net.zennonor.villagersremember.mixin.EntityNameAccessor.villagersremember$customNameVisible()
                                        : Platform.<net.minecraft.network.syncher.EntityDataAccessor<Boolean>>hiddenField(Entity.class, "DATA_CUSTOM_NAME_VISIBLE"),
                                false))));
            }
            // Look mode ends here; the steps below only run in always mode.
            if (!always) continue;

            // Always mode: a visible TextDisplay nameplate riding the villager.
            Integer plate = hud.nameplates.get(v.getId());
            if (plate == null) {
                // The entity is created only to take a fresh entity id and is never added to the
                // level here.
                var display = net.minecraft.world.entity.EntityTypes.TEXT_DISPLAY.create(level,
                        net.minecraft.world.entity.EntitySpawnReason.COMMAND);
                // A null display ends this whole pass, including the cleanup of send times below.
                if (display == null) return;
                plate = display.getId();
                // Spawned at the top of the villager's bounding box; riding it then keeps the
                // plate in place.
                Vec3 pos = v.position().add(0, v.getBbHeight(), 0);
                player.connection.send(new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(
                        plate, java.util.UUID.randomUUID(), pos.x, pos.y, pos.z, 0, 0,
                        net.minecraft.world.entity.EntityTypes.TEXT_DISPLAY, 0, Vec3.ZERO, 0));
                hud.nameplates.put(v.getId(), plate);
                // A new plate has no text yet, so its metadata is forced out on this pass.
                resend = true;
            }
            if (resend) {
                player.connection.send(new ClientboundSetEntityDataPacket(
                        plate, nameplateData(level, name)));
            }
            // Sent on every pass for each nearby villager, keeping the plate attached together
            // with any marker.
            player.connection.send(passengers(v, hud)); // ride the villager
        }
        // Forget send times for villagers that are no longer nearby.
        hud.named.keySet().retainAll(near.keySet());
    }

    /** Metadata for a visible nameplate TextDisplay that is not seen through blocks. */
    private static List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> nameplateData(
            ServerLevel level, Component name) {
        // A fresh tag on each call, since textDisplayData writes into the tag it is given.
        var tag = new net.minecraft.nbt.CompoundTag();
        // With see_through off, blocks hide the plate.
        tag.putBoolean("see_through", false);
        // Sits 0.3 above the mount point at normal scale.
        return textDisplayData(level, name, tag, 0.3f, 1.0f);
    }

    // -------------------------------------------------------- villager markers

    private static void markers(ServerPlayer player, PlayerHud hud, ErrandsData.PlayerState state) {
        ServerLevel level = player.level();
        int range = ErrandsConfig.INSTANCE.markerRange;
        Map<Integer, net.minecraft.world.entity.npc.villager.Villager> near = new HashMap<>();
        // Only villagers that pass ErrandGenerator.givesErrands are considered.
        for (var v : level.getEntitiesOfClass(net.minecraft.world.entity.npc.villager.Villager.class,
                new AABB(player.blockPosition()).inflate(range), ErrandGenerator::givesErrands)) {
            near.put(v.getId(), v);
        }
        // Update / remove existing markers.
        java.util.Iterator<Map.Entry<Integer, Marker>> it = hud.markers.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            var v = near.get(e.getKey());
            // Villagers that left range count as NONE, so their marker is removed.
            Mark mark = v == null ? Mark.NONE : mark(player, level, state, v);
            if (mark == Mark.NONE) {
                player.connection.send(new ClientboundRemoveEntitiesPacket(new int[] {e.getValue().displayId}));
                it.remove();
                // The marker is removed from the map first, so the resent passenger list leaves it
                // out.
                if (v != null) player.connection.send(passengers(v, hud));
            } else if (mark != e.getValue().mark) {
                e.getValue().mark = mark;
                player.connection.send(new ClientboundSetEntityDataPacket(e.getValue().displayId, markData(level, mark)));
            }
            // Here mark is not NONE, which implies v was found in near, so v is non-null.
            if (mark != Mark.NONE) player.connection.send(passengers(v, hud));
        }
        // Spawn markers for newly relevant villagers.
        for (var v : near.values()) {
            // Villagers with a marker were already handled by the loop above.
            if (hud.markers.containsKey(v.getId())) continue;
            Mark mark = mark(player, level, state, v);
            if (mark == Mark.NONE) continue;
            var display = net.minecraft.world.entity.EntityTypes.TEXT_DISPLAY.create(level,
                    net.minecraft.world.entity.EntitySpawnReason.COMMAND);
            // Ends the pass, leaving the remaining villagers without markers until the next pass.
            if (display == null) return;
            int id = display.getId();
            Vec3 pos = v.position().add(0, v.getBbHeight(), 0);
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(
                    id, java.util.UUID.randomUUID(), pos.x, pos.y, pos.z, 0, 0,
                    net.minecraft.world.entity.EntityTypes.TEXT_DISPLAY, 0, Vec3.ZERO, 0));
            // Order matters: add, then metadata, then the map entry, and only then passengers(),
            // which reads the map to include the new id.
            player.connection.send(new ClientboundSetEntityDataPacket(id, markData(level, mark)));
            hud.markers.put(v.getId(), new Marker(id, mark));
            player.connection.send(passengers(v, hud));
        }
    }

    /**
     * A ready errand for this villager returns READY at once. Otherwise OFFER wins if the player
     * has room and the villager shows an errand that is neither done nor active; otherwise WAITING
     * if an unready errand exists. Example: one unfinished errand from v, free slots and a fresh
     * offer give OFFER, not WAITING.
     */
    private static Mark mark(ServerPlayer player, ServerLevel level, ErrandsData.PlayerState s, net.minecraft.world.entity.npc.villager.Villager v) {
        boolean waiting = false;
        for (ErrandsData.Active a : s.active) {
            if (!a.errand.villager().equals(v.getUUID())) continue;
            if (ErrandService.canHandIn(player, a)) return Mark.READY;
            waiting = true;
        }
        // Offers count only while the player is below the active-errand limit.
        if (s.active.size() < ErrandsConfig.INSTANCE.maxActiveErrands) {
            for (Errand e : ErrandGenerator.shown(level, ErrandGenerator.Giver.of(v), s)) {
                String id = e.id();
                // An errand counts as an offer only if it was never completed and is not active
                // now.
                if (!s.done.containsKey(id) && s.find(id) == null) return Mark.OFFER;
            }
        }
        return waiting ? Mark.WAITING : Mark.NONE;
    }

    /**
     * The marker state the player sees for this villager: OFFER | READY | WAITING | NONE,
     * the same classification behind the "!"/"?" markers.
     */
    public static String markOf(ServerPlayer player, net.minecraft.world.entity.npc.villager.Villager v) {
        // Returns the enum constant's name, such as "OFFER" or "NONE".
        return mark(player, player.level(), ErrandService.state(player), v).name();
    }

    private static List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> markData(
            ServerLevel level, Mark mark) {
        // "!" for OFFER and "?" for READY and WAITING; NONE never reaches here because callers
        // filter it out. Only WAITING is gray.
        String glyph = mark == Mark.OFFER ? "!" : "?";
        ChatFormatting color = mark == Mark.READY ? ChatFormatting.YELLOW
                : mark == Mark.WAITING ? ChatFormatting.GRAY : ChatFormatting.YELLOW;
        var tag = new net.minecraft.nbt.CompoundTag();
        // The background is an ARGB int; 0x000000 has zero alpha, which makes it fully
        // transparent.
        tag.putInt("background", 0x000000);
        tag.putBoolean("shadow", true);
        // Larger and higher than a nameplate: 2.2 scale at 0.6 above the mount point.
        return textDisplayData(level, Component.literal(glyph).withStyle(color, ChatFormatting.BOLD),
                tag, 0.6f, 2.2f);
    }

    /**
     * Metadata values for a TextDisplay shown only to the player: the given tag is loaded
     * into a throwaway entity and its non-default data values are read back.
     */
    private static List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> textDisplayData(
            ServerLevel level, Component text, net.minecraft.nbt.CompoundTag tag, float yOffset, float scale) {
        // The caller's tag is modified in place, so each call must pass a fresh tag.
        // A zero position is stored because the real placement comes from the add packet and
        // riding the villager.
        tag.put("Pos", list(net.minecraft.nbt.DoubleTag.valueOf(0), net.minecraft.nbt.DoubleTag.valueOf(0),
                net.minecraft.nbt.DoubleTag.valueOf(0)));
        // Encoded with the level's registry context; getOrThrow throws if the component cannot be
        // encoded.
        tag.put("text", ComponentSerialization
                .CODEC.encodeStart(level.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), text)
                .getOrThrow());
        // A center billboard keeps the text facing the viewer.
        tag.putString("billboard", "center");
        var transformation = new net.minecraft.nbt.CompoundTag();
        // The translation lifts the text yOffset blocks above the point where it rides.
        transformation.put("translation", list(net.minecraft.nbt.FloatTag.valueOf(0), net.minecraft.nbt.FloatTag.valueOf(yOffset),
                net.minecraft.nbt.FloatTag.valueOf(0)));
        // (0, 0, 0, 1) is the identity quaternion, so there is no rotation; the same holds for
        // right_rotation below.
        transformation.put("left_rotation", list(net.minecraft.nbt.FloatTag.valueOf(0), net.minecraft.nbt.FloatTag.valueOf(0),
                net.minecraft.nbt.FloatTag.valueOf(0), net.minecraft.nbt.FloatTag.valueOf(1)));
        transformation.put("scale", list(net.minecraft.nbt.FloatTag.valueOf(scale), net.minecraft.nbt.FloatTag.valueOf(scale),
                net.minecraft.nbt.FloatTag.valueOf(scale)));
        transformation.put("right_rotation", list(net.minecraft.nbt.FloatTag.valueOf(0), net.minecraft.nbt.FloatTag.valueOf(0),
                net.minecraft.nbt.FloatTag.valueOf(0), net.minecraft.nbt.FloatTag.valueOf(1)));
        tag.put("transformation", transformation);

        // A throwaway entity used only to turn the tag into synched data values; it is never sent
        // or added to the level.
        var display = net.minecraft.world.entity.EntityTypes
                .TEXT_DISPLAY.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        display.load(net.minecraft.world.level.storage.TagValueInput.create(
                net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), tag));
        // Falls back to an empty list when there are no non-default values.
        var values = display.getEntityData().getNonDefaultValues();
        return values != null ? values : List.of();
    }

    /**
     * Wraps tags in a ListTag in the given order.
     */
    private static net.minecraft.nbt.ListTag list(net.minecraft.nbt.Tag... tags) {
        var l = new net.minecraft.nbt.ListTag();
        for (var t : tags) l.add(t);
        return l;
    }

    /** The villager's existing passenger ids plus its marker and nameplate displays, as one setPassengers packet. */
    private static net.minecraft.network.protocol.game.ClientboundSetPassengersPacket passengers(Entity vehicle, PlayerHud hud) {
        // Keeps the real passengers, because the packet replaces the vehicle's whole passenger
        // list on the client.
        List<Integer> ids = new java.util.ArrayList<>();
        for (Entity p : vehicle.getPassengers()) ids.add(p.getId());
        Marker m = hud.markers.get(vehicle.getId());
        if (m != null) ids.add(m.displayId);
        Integer plate = hud.nameplates.get(vehicle.getId());
        if (plate != null) ids.add(plate);
        // Build the packet from its wire format.
        net.minecraft.network.FriendlyByteBuf buf = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        // The vehicle id followed by a var-int array of passenger ids, the layout the codec reads
        // back.
        buf.writeVarInt(vehicle.getId());
        buf.writeVarIntArray(ids.stream().mapToInt(Integer::intValue).toArray());
        return net.minecraft.network.protocol.game.ClientboundSetPassengersPacket.STREAM_CODEC.decode(buf);
    }
}
