/*
 * Static helpers that read and change one player's errand state, held in the server-wide
 * ErrandsData: status and progress queries, the player actions (accept, abandon, track, partial
 * delivery, hand-in), and inventory helpers. Every action looks up the same PlayerState by UUID.
 * Each action that changes it calls setDirty so the data is saved, and Hud.refresh so the display
 * follows. Progress for delivery objectives is split between a stored counter in Active.progress
 * and whatever matching items sit in the bag right now. The queries therefore recompute from the
 * live inventory on every call. handIn depends on canHandIn and missingRoom passing before
 * anything is taken or paid.
 */
package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Все действия над заданием: взять, отказаться, сдать, выдать часть, закрепить. */
public final class ErrandService {

    /**
     * Fetches the per-player record from the server-wide data by UUID; the other methods here call
     * ErrandsData.player the same way.
     */
    public static ErrandsData.PlayerState state(ServerPlayer player) {
        return ErrandsData.get(player.level().getServer()).player(player.getUUID());
    }

    /** Взято ли задание, можно ли его сдать, или оно уже выполнено. */
    public enum Status {
        AVAILABLE, ACCEPTED, READY, DONE
    }

    /**
     * DONE is checked before the active list, so a completed errand never reports as taken. READY
     * versus ACCEPTED is decided from the live inventory, so it can flip back when the player
     * drops items.
     */
    public static Status status(ServerPlayer player, Errand errand) {
        ErrandsData.PlayerState state = state(player);
        if (state.done.containsKey(errand.id())) return Status.DONE;
        ErrandsData.Active active = state.find(errand.id());
        if (active == null) return Status.AVAILABLE;
        return canHandIn(player, active) ? Status.READY : Status.ACCEPTED;
    }

    /** Все ли условия выполнены прямо сейчас. */
    public static boolean canHandIn(ServerPlayer player, ErrandsData.Active active) {
        // Reaches true only if every objective's progress reaches its needed count; an errand with
        // no objectives returns true.
        List<Objective> objectives = active.errand.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            if (progress(player, active, i) < objectives.get(i).needed()) return false;
        }
        return true;
    }

    // === Подсчёт прогресса =======================================================

    public static int countItems(ServerPlayer player, Objective objective) {
        // Sums the stack counts of deliverable items in the non-equipment inventory; damaged or
        // enchanted matches are ignored by deliverable.
        int n = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (deliverable(objective, stack)) n += stack.getCount();
        }
        return n;
    }

    /** Текущий прогресс условия с учётом того, что хранится / сколько сейчас в сумке. */
    public static int progress(ServerPlayer player, ErrandsData.Active active, int index) {
        // Delivery objectives add stored items to those in the bag, carried ones count only the
        // bag, and any other type uses only the stored counter. The result is capped at needed:
        // needed 10, stored 4 and 8 in the bag gives 12, reported as 10.
        Objective o = active.errand.objectives().get(index);
        int done = o.isDelivery() ? active.progress[index] + countItems(player, o)
                : o.isCarried() ? countItems(player, o) : active.progress[index];
        return Math.min(done, o.needed());
    }

    /** Сколько предметов условия уже сдано жителю (для частичной выдачи). */
    public static int delivered(ErrandsData.Active active, int index) {
        // Non-delivery objectives report 0, because their stored counter does not hold handed-over
        // items.
        return active.errand.objectives().get(index).isDelivery() ? active.progress[index] : 0;
    }

    /** Сколько предметов из сумки ещё можно отдать жителю. */
    public static int givable(ServerPlayer player, ErrandsData.Active active) {
        // Adds, for each delivery objective, the smaller of what is in the bag and what is still
        // owed. With needed 10, stored 7 and 5 in the bag that is min(5, 3) = 3. Math.max keeps a
        // stored value above needed from going negative.
        int n = 0;
        List<Objective> objectives = active.errand.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            Objective o = objectives.get(i);
            if (o.isDelivery()) {
                n += Math.min(countItems(player, o), Math.max(0, o.needed() - active.progress[i]));
            }
        }
        return n;
    }

    // === Действия ================================================================

    /** Отдать жителю всё, что из заданий уже лежит в сумке — без сдачи награды. */
    public static int givePart(ServerPlayer player, String errandId) {
        // Items taken here are added to Active.progress, so a later handIn only takes count minus
        // that stored amount. Returns 0 and does nothing when the errand is not active for this
        // player.
        ErrandsData data = ErrandsData.get(player.level().getServer());
        ErrandsData.Active active = data.player(player.getUUID()).find(errandId);
        if (active == null) return 0;

        int given = 0;
        List<Objective> objectives = active.errand.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            Objective o = objectives.get(i);
            if (!o.isDelivery()) continue;
            // Only the still-missing amount is requested, clamped at zero, so a full objective
            // takes nothing.
            int want = Math.max(0, o.needed() - active.progress[i]);
            int taken = takeItems(player, o, want);
            active.progress[i] += taken;
            given += taken;
        }
        // Saving, the message, the sound and the HUD update happen only when at least one item
        // moved.
        if (given > 0) {
            data.setDirty();
            player.sendSystemMessage(Lang.tr(player, "msg.gave_part", given).withStyle(ChatFormatting.GREEN));
            sound(player, SoundEvents.VILLAGER_YES);
            Hud.refresh(player);
        }
        return given;
    }

    /** Индекс условия, к которому сейчас имеет смысл прыгнуть: первое недоделанное. */
    public static int focus(ServerPlayer player, ErrandsData.Active active) {
        // Walks objectives in order and returns the first one below its needed count. If all are
        // met it returns the last index, which is -1 for an empty list; handIn only calls this
        // after canHandIn failed, so the list is non-empty there.
        List<Objective> objectives = active.errand.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            if (progress(player, active, i) < objectives.get(i).needed()) return i;
        }
        return objectives.size() - 1; // всё готово — последнее условие
    }

    /** Взять задание. */
    public static boolean accept(ServerPlayer player, Errand errand) {
        // Returns false silently for duplicates. When the active limit is hit it returns false
        // with a message and a sound. Otherwise it records the errand, hands out charts and
        // notifies.
        ErrandsData data = ErrandsData.get(player.level().getServer());
        ErrandsData.PlayerState state = data.player(player.getUUID());

        // An errand id already completed or already active cannot be taken again.
        if (state.done.containsKey(errand.id()) || state.find(errand.id()) != null) return false;

        if (state.active.size() >= ErrandsConfig.INSTANCE.maxActiveErrands) {
            player.sendSystemMessage(Lang.tr(player, "msg.too_many", ErrandsConfig.INSTANCE.maxActiveErrands)
                    .withStyle(ChatFormatting.RED));
            sound(player, SoundEvents.VILLAGER_NO);
            return false;
        }

        // The progress array has one zero entry per objective, indexed the same way as
        // errand.objectives().
        state.active.add(new ErrandsData.Active(errand, new int[errand.objectives().size()]));
        state.tracked.add(errand.id()); // только что взятое задание сразу отслеживается
        data.setDirty();
        player.sendSystemMessage(Lang.tr(player, "msg.accepted", ErrandText.task(player, errand))
                .withStyle(ChatFormatting.GREEN));

        // Карта для условий, где нужно найти строение или биом.
        // The villager entity may not be loaded in this level. A null is then passed, and the name
        // comes from the stored id.
        String who = ErrandText.villagerName(player, errand.villager(),
                player.level().getEntity(errand.villager()) instanceof Villager v ? v : null);
        // Only structure and biome visits get a chart, one per such objective; when Maps.chart
        // returns empty, no map and no message are given.
        for (Objective o : errand.objectives()) {
            if (o.type() != Objective.Type.VISIT_STRUCTURE && o.type() != Objective.Type.VISIT_BIOME) continue;
            Maps.chart(player, o, who).ifPresent(chart -> {
                give(player, chart, 1);
                player.sendSystemMessage(Lang.tr(player, "map.given", who, ErrandText.targetName(player, o))
                        .withStyle(ChatFormatting.GOLD));
            });
        }

        Hud.refresh(player);
        sound(player, SoundEvents.VILLAGER_YES);
        // Runs after the new errand is stored, so milestone checks see it.
        Milestones.check(player);
        return true;
    }

    /** Отказаться; штрафа нет. */
    public static void abandon(ServerPlayer player, String errandId) {
        // Unknown ids are ignored. Removing the Active entry also discards its stored progress;
        // items already handed over through givePart are not given back here.
        ErrandsData data = ErrandsData.get(player.level().getServer());
        ErrandsData.PlayerState state = data.player(player.getUUID());
        ErrandsData.Active active = state.find(errandId);
        if (active == null) return;

        state.active.remove(active);
        state.tracked.remove(errandId);
        data.setDirty();
        player.sendSystemMessage(Lang.tr(player, "msg.abandoned", ErrandText.task(player, active.errand))
                .withStyle(ChatFormatting.GRAY));
        Hud.refresh(player);
        sound(player, SoundEvents.VILLAGER_NO);
    }

    /** Закрепить задание или снять закрепление. */
    public static void track(ServerPlayer player, String errandId) {
        // Only active errands can be toggled. Set.remove returns false when the id was not
        // tracked, and in that case it is added instead.
        ErrandsData data = ErrandsData.get(player.level().getServer());
        ErrandsData.PlayerState state = data.player(player.getUUID());
        if (state.find(errandId) == null) return;

        if (!state.tracked.remove(errandId)) state.tracked.add(errandId);
        data.setDirty();
        Hud.refresh(player);
    }

    /** Сдать задание: забрать предметы, выдать награду, обновить репутацию и флаги. */
    public static boolean handIn(ServerPlayer player, String errandId) {
        // Uses reward choice 0.
        return handIn(player, errandId, 0);
    }

    /**
     * The order matters: every check runs before anything is taken or paid. These are the
     * objectives check, then the room check, and only then item removal, payment, reputation,
     * closing and feedback. A failed check leaves the inventory and state unchanged and returns
     * false.
     */
    public static boolean handIn(ServerPlayer player, String errandId, int choice) {
        ServerLevel level = player.level();
        ErrandsData data = ErrandsData.get(level.getServer());
        ErrandsData.PlayerState state = data.player(player.getUUID());
        ErrandsData.Active active = state.find(errandId);
        if (active == null) return false;

        Errand errand = active.errand;

        // все поручения на месте?
        if (!canHandIn(player, active)) {
            // The message names the first unmet objective, with its current and needed counts.
            int i = focus(player, active);
            Objective o = errand.objectives().get(i);
            player.sendSystemMessage(Lang.tr(player, "msg.objective_missing", ErrandText.objective(player, o),
                    progress(player, active, i), o.needed()).withStyle(ChatFormatting.RED));
            sound(player, SoundEvents.VILLAGER_NO);
            return false;
        }

        // есть ли куда положить всё, что положено вернуть (дельта с учётом того, что заберём)
        int missing = missingRoom(player, errand, choice);
        if (missing > 0) {
            player.sendSystemMessage(Lang.tr(player, "msg.no_room", missing).withStyle(ChatFormatting.RED));
            sound(player, SoundEvents.VILLAGER_NO);
            return false;
        }

        // ---- сдаём ----
        for (int i = 0; i < errand.objectives().size(); i++) {
            Objective o = errand.objectives().get(i);
            // Takes the objective's count minus what givePart already stored; canHandIn has just
            // confirmed enough is present.
            if (o.isDelivery()) takeItems(player, o, o.count() - active.progress[i]);
        }

        // изумруды и опыт: база из задания × бонус деревни
        double bonus = Reputation.VILLAGE_BONUS[Reputation.villageTier(state, errand.village())];
        int emeralds = ErrandText.withBonus(errand.paidEmeralds(), bonus);
        int xp = ErrandText.withBonus(errand.paidXp(), bonus);
        give(player, new ItemStack(Items.EMERALD), emeralds);
        if (xp > 0) player.giveExperiencePoints(xp);

        // предметная награда
        int extraLevels = Reputation.enchantBonus(state, errand.village());
        // Item rewards are built with the player's position and the chosen option, and each stack
        // goes through give, which drops what does not fit.
        errand.item().ifPresent(item -> item.create(level, extraLevels, player.position(), choice)
                .forEach(stack -> give(player, stack, stack.getCount())));

        // легенда профессии, если пришло её время
        Optional<String> legend = Legends.due(state, errand);
        // When the errand has no village, "?" is passed as the village name.
        ItemStack legendary = legend.map(profession -> Legends.award(player, state, profession,
                errand.villager(), errand.village().map(pos -> ErrandText.villageName(player, pos)).orElse("?")))
                .orElse(ItemStack.EMPTY);
        if (!legendary.isEmpty()) give(player, legendary.copy(), 1);

        // флаг лучшей награды
        if (errand.item().map(i -> i.kind() == ErrandPools.RewardKind.TOP).orElse(false)) {
            state.flags.add("top_reward");
        }

        // The villager is looked up in this level and may be null. The village tier is recorded
        // before reputation changes so a tier-up can be detected below.
        boolean contract = ErrandGenerator.isContract(errand);
        Villager villager = level.getEntity(errand.villager()) instanceof Villager v ? v : null;
        int villageTierBefore = Reputation.villageTier(state, errand.village());

        // испытание: зачёт и флаги награды
        boolean trial = ErrandGenerator.isTrial(errand);
        if (trial) {
            // The trial is credited at one below the errand tier.
            Reputation.passTrial(state, errand.villager(), errand.tier() - 1);
            state.flags.add("trial");
            String profPath = ErrandText.path(errand.profession());
            // A trial with a TOP reward sets the profession's top flag; any other item reward sets
            // the per-tier trial item flag instead.
            if (errand.item().map(i -> i.kind() == ErrandPools.RewardKind.TOP).orElse(false)) {
                state.flags.add(ErrandGenerator.topFlag(profPath));
            } else if (errand.item().isPresent()) {
                state.flags.add(ErrandGenerator.trialItemFlag(profPath, errand.tier() - 1));
            }
        }

        // репутация
        int pendingBefore = Reputation.trialPending(state, errand.villager());
        boolean villagerTierUp = Reputation.addVillager(state, player, errand.villager(), villager,
                errand.reputation());
        boolean trialReady = pendingBefore == 0 && Reputation.trialPending(state, errand.villager()) > 0;
        Reputation.addVillage(state, errand.village(), errand.reputation());
        int villageTierAfter = Reputation.villageTier(state, errand.village());

        // закрываем задание и запоминаем его
        state.active.remove(active);
        state.tracked.remove(errand.id());
        state.remember(errand, ErrandGenerator.day(level));
        state.completed++;
        state.done.put(errand.id(), ErrandGenerator.day(level));
        // коллекция выполненных заданий по профессии
        String prof = ErrandText.path(errand.profession());
        // The per-profession collection is a LinkedHashSet, so names keep first-completion order
        // and repeats are not added twice.
        ErrandGenerator.taskNameOf(errand)
                .ifPresent(n -> state.collection.computeIfAbsent(prof, k -> new LinkedHashSet<>()).add(n));
        // Contract completions are counted per profession, starting at 1 when absent.
        if (contract) state.contracts.merge(prof, 1, Integer::sum);
        data.prune(ErrandGenerator.day(level));
        data.setDirty();

        // фидбэк
        player.sendSystemMessage(Lang.tr(player, "msg.completed", ErrandText.task(player, errand))
                .withStyle(ChatFormatting.GREEN));
        String who = ErrandText.villagerName(player, errand.villager(), villager);
        int tierNow = Reputation.villagerTier(state, errand.villager());
        Component tierName = Lang.tr(player, "rep.villager." + tierNow).withColor(ErrandText.tierColor(tierNow));
        if (villagerTierUp) {
            player.sendSystemMessage(Lang.tr(player, "msg.villager_tier", who, tierName)
                    .withStyle(ChatFormatting.AQUA));
        }
        if (trialReady) {
            player.sendSystemMessage(Lang.tr(player, "msg.trial_ready", who).withStyle(ChatFormatting.GOLD));
        }
        // The village message is sent only when the tier actually rose and the errand belongs to a
        // village.
        if (villageTierAfter > villageTierBefore && errand.village().isPresent()) {
            player.sendSystemMessage(Lang.tr(player, "msg.village_tier",
                    ErrandText.villageName(player, errand.village().get()),
                    Lang.tr(player, "rep.village." + villageTierAfter)).withStyle(ChatFormatting.AQUA));
        }
        sound(player, SoundEvents.PLAYER_LEVELUP);
        Hud.refresh(player);

        if (trial) {
            // испытание отмечается отдельным заголовком
            sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE);
            Hud.title(player, Lang.tr(player, "title.trust").withStyle(ChatFormatting.GOLD),
                    Lang.tr(player, "title.trust_sub", who, tierName));
        } else {
            Hud.title(player, Lang.tr(player, "title.complete").withStyle(ChatFormatting.GREEN),
                    ErrandText.task(player, errand).withStyle(ChatFormatting.YELLOW));
        }

        // звук радости жителя и частицы над ним (или над игроком, если житель далеко)
        Entity at = villager != null && villager.distanceToSqr(player) < 64 * 64 ? villager : player;
        if (villager != null) villager.playCelebrateSound();
        // The particles appear 0.3 above the top of the chosen entity's bounding box.
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.getX(), at.getY() + at.getBbHeight() + 0.3, at.getZ(),
                12, 0.4, 0.3, 0.4, 0.02);

        if (!legendary.isEmpty()) {
            player.sendSystemMessage(Lang.tr(player, "legend.received",
                    legendary.getHoverName().copy().withColor(0xFF8000)).withStyle(ChatFormatting.GOLD));
            Hud.title(player, Lang.tr(player, "legend.title").withColor(0xFF8000),
                    legendary.getHoverName().copy().withStyle(ChatFormatting.WHITE));
            sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE);
        }

        // слава: ранг задания, испытание, контракт и первый выход деревни на тир 4
        int fame = errand.tier();
        if (trial) fame += Fame.TRIAL * Math.max(1, errand.tier() - 1);
        if (contract) fame += Fame.CONTRACT;
        if (villageTierAfter >= Reputation.MAX_TIER && villageTierBefore < Reputation.MAX_TIER) fame += Fame.HERO;
        Fame.add(player, fame);

        // проверка «Покровителя» деревни
        Patron.check(level.getServer(), errand.village());
        // обновить доверие деревни
        errand.village().flatMap(pos -> VillageRegistry.get(level.getServer()).byCenter(pos))
                .ifPresent(village -> Trust.refresh(level.getServer(), state, village));
        Milestones.check(player);
        return true;
    }

    // === Точечные хелперы ========================================================

    private static boolean deliverable(Objective objective, ItemStack stack) {
        // Matching items that are damaged or enchanted are never counted or taken for an
        // objective.
        return objective.matchesItem(stack) && !stack.isDamaged() && !stack.isEnchanted();
    }

    /** Сколько вещей не влезет к игроку, если вернуть всё, что нужно, — дельта с учётом сдачи. */
    public static int missingRoom(ServerPlayer player, Errand errand, int choice) {
        // Works entirely on copies, so the real inventory is untouched. It returns the number of
        // stack-sized chunks that find no slot, not items. For example, 100 emeralds and no free
        // slot yield stacks of 64 and 36, so 2.
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = state(player);

        // симулируем рюкзак после вычета сданного
        List<ItemStack> slots = new ArrayList<>();
        // Delivered items are removed from the copies first, so slots they empty count as free
        // room for the reward.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) slots.add(stack.copy());
        ErrandsData.Active accepted = state.find(errand.id());
        for (int i = 0; i < errand.objectives().size(); i++) {
            Objective o = errand.objectives().get(i);
            if (!o.isDelivery()) continue;
            // With no active entry, the whole count is assumed to be taken from the bag.
            int left = o.count() - (accepted != null ? accepted.progress[i] : 0);
            for (ItemStack stack : slots) {
                if (left <= 0) break;
                if (!deliverable(o, stack)) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }

        List<ItemStack> reward = new ArrayList<>();
        double bonus = Reputation.VILLAGE_BONUS[Reputation.villageTier(state, errand.village())];
        // Emeralds are split into stacks of at most 64, mirroring how give splits them.
        for (int emeralds = ErrandText.withBonus(errand.paidEmeralds(), bonus); emeralds > 0;) {
            int s = Math.min(64, emeralds);
            reward.add(new ItemStack(Items.EMERALD, s));
            emeralds -= s;
        }
        int extra = Reputation.enchantBonus(state, errand.village());
        // The reward is built here with a null position, while handIn builds the real one at the
        // player's position.
        errand.item().ifPresent(item -> reward.addAll(item.create(level, extra, null, choice)));
        // легенда занимает ещё один слот
        Legends.due(state, errand).ifPresent(profession -> reward.add(new ItemStack(Legends.icon(profession))));

        // кладём копии в слоты и считаем, сколько не влезло
        int missing = 0;
        for (ItemStack want : reward) {
            int left = want.getCount();
            for (ItemStack slot : slots) {
                if (left <= 0) break;
                // Existing stacks of the same item and components are topped up first; only the
                // remainder goes into empty slots.
                if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, want)) continue;
                int add = Math.min(left, slot.getMaxStackSize() - slot.getCount());
                slot.grow(add);
                left -= add;
            }
            while (left > 0) {
                int at = -1;
                for (int i = 0; i < slots.size(); i++) {
                    if (slots.get(i).isEmpty()) { at = i; break; }
                }
                int s = Math.min(left, want.getMaxStackSize());
                // Each chunk without an empty slot adds one to missing; a placed chunk fills its
                // slot, so later rewards cannot reuse it.
                if (at < 0) missing++;
                else slots.set(at, want.copyWithCount(s));
                left -= s;
            }
        }
        return missing;
    }

    /** Забирает из сумки до amount штук, подходящих под условие, вернёт сколько взято. */
    private static int takeItems(ServerPlayer player, Objective objective, int amount) {
        // A negative amount is treated as 0. The return value is what was actually removed, which
        // can be less than amount when the bag runs short.
        int left = Math.max(0, amount);
        int want = left;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (left <= 0) break;
            if (!deliverable(objective, stack)) continue;
            int take = Math.min(left, stack.getCount());
            stack.shrink(take);
            left -= take;
        }
        // Marks the inventory changed after the stacks were shrunk in place.
        player.getInventory().setChanged();
        return want - left;
    }

    /**
     * Splits amount into stacks no larger than the item's max size; whatever Inventory.add reports
     * as not added is dropped at the player. A zero or negative amount gives nothing.
     */
    static void give(ServerPlayer player, ItemStack template, int amount) {
        while (amount > 0) {
            ItemStack stack = template.copyWithCount(Math.min(amount, template.getMaxStackSize()));
            amount -= stack.getCount();
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false, Prediction.SERVER_ONLY);
            }
        }
    }

    /** Звук в позиции игрока, слышный и окружающим. */
    public static void sound(ServerPlayer player, SoundEvent sound) {
        // The null player argument makes the sound play for everyone nearby, including this
        // player, at volume 0.8 and normal pitch.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), sound,
                SoundSource.NEUTRAL, 0.8f, 1f);
    }
}
