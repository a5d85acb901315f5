package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

/**
 * The villages a player can bring errands out of: a village whose bell stands for it, and
 * the board of errands it puts up there.
 */
public final class Villages {
    /**
     * The village whose bell this is: the one already bound to it, or one we find and bind now.
     * A bell with no village yet only answers when villagers use it as their meeting point.
     */
    public static Optional<VillageRegistry.Village> villageOf(ServerLevel level, GlobalPos bell) {
        // The first lookup only tests whether the bell is already bound; the village itself comes
        // from the second call.
        VillageRegistry registry = VillageRegistry.get(level.getServer());
        if (registry.forBell(level.getServer(), bell, false).isPresent()) {
            return registry.forBell(level.getServer(), bell, true);
        }

        // A village grouped by another of its bells speaks for this one too.
        Optional<VillageRegistry.Village> around = registry.villageAt(bell.dimension(), bell.pos());
        if (around.isPresent()) {
            registry.attachBell(level.getServer(), around.get(), bell);
            // If the lookup still finds nothing after attaching, the village found around the bell
            // is returned anyway.
            return registry.forBell(level.getServer(), bell, false).or(() -> around);
        }

        // Only a village whose villagers gather at this bell answers.
        int r = ErrandsConfig.INSTANCE.villageRadius;
        // The height is capped at 48 while width follows the radius: with a radius of 64 the box
        // is 129 × 97 × 129 blocks around the bell.
        boolean gathered = !level.getEntitiesOfClass(Villager.class,
                new AABB(bell.pos()).inflate(r, Math.min(r, 48), r),
                v -> v.getBrain().getMemory(MemoryModuleType.MEETING_POINT)
                        .map(bell::equals).orElse(false)).isEmpty();
        return gathered ? registry.forBell(level.getServer(), bell, true) : Optional.empty();
    }

    public record Entry(Errand errand, ErrandGenerator.Giver giver, Villager villager) {}

    /**
     * The village's errands for this player: accepted ones first, then open ones, then those
     * already done.
     */
    public static List<Entry> board(ServerPlayer player, VillageRegistry.Village village) {
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);

        // Residents in a stable order: by profession, then by id.
        List<VillageRegistry.Resident> residents = new ArrayList<>(village.residents.values());
        residents.sort(Comparator
                .comparing((VillageRegistry.Resident r) -> r.profession)
                .thenComparing(r -> r.id));

        List<Entry> accepted = new ArrayList<>();
        Set<String> shown = new HashSet<>();
        for (ErrandsData.Active a : state.active) {
            // Accepted errands with no village, or whose village maps to another center, stay off
            // this board.
            if (!a.errand.village().map(v -> VillageRegistry.get(level.getServer()).canonical(v)
                    .equals(village.center)).orElse(false)) continue;
            VillageRegistry.Resident r = village.residents.get(a.errand.villager());
            // A giver that is no longer a resident leaves the giver null, but the errand is still
            // listed.
            ErrandGenerator.Giver giver = r != null ? ErrandGenerator.Giver.of(village, r) : null;
            accepted.add(new Entry(a.errand, giver, loaded(level, a.errand.villager())));
            // Recording accepted ids first means an accepted errand that is generated again below
            // shows only once, among the accepted.
            shown.add(a.errand.id());
        }

        List<Entry> open = new ArrayList<>();
        List<Entry> done = new ArrayList<>();
        for (VillageRegistry.Resident r : residents) {
            // Babies never give errands.
            if (r.baby) continue;
            ErrandGenerator.Giver giver = ErrandGenerator.Giver.of(village, r);
            if (!giver.givesErrands()) continue;
            for (Errand e : ErrandGenerator.shown(level, giver, state)) {
                // An errand id is listed only once, whichever resident offered it first in the
                // sorted order.
                if (!shown.add(e.id())) continue;
                (state.done.containsKey(e.id()) ? done : open)
                        .add(new Entry(e, giver, loaded(level, r.id)));
            }
        }

        List<Entry> out = new ArrayList<>(accepted);
        out.addAll(open);
        out.addAll(done);
        return out;
    }

    /** The villager if it is loaded and alive, otherwise null. */
    public static Villager loaded(ServerLevel level, UUID id) {
        // Null for an unloaded id, a non-villager entity or a dead villager.
        return level.getEntity(id) instanceof Villager v && v.isAlive() ? v : null;
    }
}
