package net.zennonor.villagersremember;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Every objective in the game is kept by the same bookkeeper: say what counted, and how much. */
public final class Actions {

    /**
     * Records an action against every open objective that wants it. After any change, every errand
     * that can be handed in is announced as ready. When the hit goes to more than one objective,
     * the one of the tracked errand is shown.
     */
    public static void record(ServerPlayer player, Objective.Type type, int amount,
            Predicate<Objective> matches) {
        // Amounts of zero or less are ignored, as is a level with no server.
        if (amount <= 0 || player.level().getServer() == null) {
            return;
        }
        ErrandsData data = ErrandsData.get(player.level().getServer());
        ErrandsData.PlayerState state = data.player(player.getUUID());
        ErrandsData.Active shownActive = null;
        int shownIndex = -1;
        boolean changed = false;
        for (ErrandsData.Active active : state.active) {
            for (int i = 0; i < active.progress.length; i++) {
                Objective o = active.errand.objectives().get(i);
                // Objectives already complete are skipped, so they take no more hits and are never
                // shown.
                if (o.type() == type && active.progress[i] < o.needed() && matches.test(o)) {
                    // Capped at what is needed, e.g. 6 of 8 plus 5 gives 8.
                    active.progress[i] = Math.min(o.needed(), active.progress[i] + amount);
                    changed = true;
                    // What gets shown belongs to the job the hit counted for, and above all
                    // the one being watched.
                    if (shownActive == null || state.isTracked(active.errand.id())) {
                        shownActive = active;
                        shownIndex = i;
                    }
                }
            }
        }
        // Nothing is saved or shown when no objective took the hit.
        if (!changed) {
            return;
        }
        data.setDirty();
        for (ErrandsData.Active active : state.active) {
            if (ErrandService.canHandIn(player, active)) {
                Hud.ready(player, active);
            }
        }
        // Never null here, since changed is only set where shownActive is set.
        Objective o = shownActive.errand.objectives().get(shownIndex);
        player.sendOverlayMessage(Component.empty()
                .append(ErrandText.objective(player, o).withStyle(ChatFormatting.YELLOW))
                .append("  ")
                .append(ErrandText.bar(shownActive.progress[shownIndex], o.needed(), 8)));
        Hud.refresh(player);
    }
}
