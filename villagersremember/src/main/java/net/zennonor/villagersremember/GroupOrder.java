package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The village's group order: collective works.
 *
 * Per-village, with a kind and target that rotate each period, open to every
 * player. When the order completes or its period ends it settles: emeralds and
 * XP go to the contributors' mail box, along with fame and village standing.
 */
public final class GroupOrder {

    public enum Kind {
        FOOD(Items.BREAD, 512), WOOD(Items.OAK_LOG, 256), STONE(Items.COBBLESTONE, 768),
        IRON(Items.IRON_INGOT, 96), WOOL(Items.STRING, 128), DEFEND(Items.IRON_SWORD, 50);

        public final Item icon;
        public final int base;

        Kind(Item icon, int base) {
            this.icon = icon;
            this.base = base;
        }

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        static Kind of(String key) {
            for (Kind k : values()) {
                if (k.key().equals(key)) return k;
            }
            return null;
        }
    }

    /** Donatable food: crops and what a kitchen makes of them, not golden apples. */
    private static final Set<Item> FOOD = Set.of(
            Items.WHEAT, Items.CARROT, Items.POTATO, Items.BEETROOT, Items.BREAD, Items.BAKED_POTATO,
            Items.APPLE, Items.PUMPKIN, Items.MELON_SLICE, Items.COOKED_BEEF, Items.COOKED_PORKCHOP,
            Items.COOKED_CHICKEN, Items.COOKED_MUTTON, Items.COOKED_RABBIT, Items.COOKED_COD,
            Items.COOKED_SALMON, Items.PUMPKIN_PIE, Items.COOKIE, Items.SWEET_BERRIES);
    private static final Set<Item> STONE = Set.of(Items.COBBLESTONE, Items.COBBLED_DEEPSLATE,
            Items.STONE, Items.STONE_BRICKS, Items.DEEPSLATE_BRICKS, Items.ANDESITE, Items.DIORITE,
            Items.GRANITE, Items.TUFF);

    private static final int CHECK_INTERVAL = 200;   // one tick sweep per 10 s

    // ------------------------------------------------------- market premium --

    /** Per-item worth in emeralds, used for the market premium at settlement. */
    private static final Map<Item, Double> PRICE = Map.ofEntries(
            Map.entry(Items.WHEAT, 1 / 20.0), Map.entry(Items.CARROT, 1 / 22.0),
            Map.entry(Items.POTATO, 1 / 26.0), Map.entry(Items.BEETROOT, 1 / 15.0),
            Map.entry(Items.BREAD, 3 / 20.0), Map.entry(Items.BAKED_POTATO, 1 / 26.0),
            Map.entry(Items.PUMPKIN, 1 / 6.0), Map.entry(Items.PUMPKIN_PIE, 13 / 60.0),
            Map.entry(Items.MELON_SLICE, 1 / 36.0), Map.entry(Items.SWEET_BERRIES, 1 / 10.0),
            Map.entry(Items.COOKED_BEEF, 1 / 10.0), Map.entry(Items.COOKED_PORKCHOP, 1 / 7.0),
            Map.entry(Items.COOKED_CHICKEN, 1 / 14.0), Map.entry(Items.COOKED_MUTTON, 1 / 7.0),
            Map.entry(Items.COOKED_RABBIT, 1 / 4.0), Map.entry(Items.COOKED_COD, 1 / 15.0),
            Map.entry(Items.COOKED_SALMON, 1 / 13.0), Map.entry(Items.STONE, 1 / 20.0),
            Map.entry(Items.GRANITE, 1 / 16.0), Map.entry(Items.ANDESITE, 1 / 16.0),
            Map.entry(Items.DIORITE, 1 / 16.0), Map.entry(Items.STONE_BRICKS, 1 / 20.0),
            Map.entry(Items.IRON_INGOT, 1 / 4.0));
    /** Worth of any wool block. */
    private static final double WOOL_PRICE = 1 / 18.0;
    /** Fame an order hands out, spread by share. */
    public static final int FAME_POOL = 80;
    /** Village standing an order hands out, spread by share. */
    private static final int STANDING_POOL = 80;

    /** What the player is looking at on the dashboard. */
    public record View(Kind kind, int target, ErrandsData.VillageOrder order, long daysLeft) {
        public boolean done() {
            return order.progress >= target;
        }
    }

    // ---------------------------------------------------------------- maths ----

    /** Index of the order period holding |day|. */
    public static long period(long day) {
        // floorDiv keeps periods aligned below zero. With 7-day periods, day 13 is period 1 and
        // day -1 is period -1, not 0.
        return Math.floorDiv(day, ErrandsConfig.INSTANCE.groupOrderDays);
    }

    /** Which kind a village asks for in a period: hashed, so stable for the whole period
     *  and the same for every player looking at the dashboard. */
    public static Kind kind(String villageKey, long period) {
        // The arithmetic may overflow and wrap, which is fine. The shift folds high bits into the
        // low ones before the modulo.
        long h = villageKey.hashCode() * 31L + period * -7046029254386353131L;
        h ^= h >>> 29;
        // floorMod keeps the index in 0..5 even when h is negative.
        return Kind.values()[Math.floorMod(h, Kind.values().length)];
    }

    /** The kind recorded at creation, else computed: a village stays on its kind
     *  all period. Length changes never reroll an order in flight. */
    public static Kind kindOf(String villageKey, ErrandsData.VillageOrder order) {
        // An unknown or missing stored key falls back to the hash for the order's own period.
        Kind k = order.kind != null ? Kind.of(order.kind) : null;
        return k != null ? k : kind(villageKey, order.period);
    }

    /**
     * Target: base times the players in the pot times the configured scale, at
     * least 1.
     */
    public static int target(Kind kind, int players) {
        // Fewer than one player counts as one. For example, IRON base 96 × 3 players × scale 1.0
        // gives a target of 288.
        return Math.max(1, (int) Math.round(kind.base * Math.max(1, players) * ErrandsConfig.INSTANCE.groupOrderScale));
    }

    /** The reward pot. */
    public static double pool(int players) {
        return ErrandsConfig.INSTANCE.groupRewardEmeralds * Math.max(1, players);
    }

    /**
     * The Regulars: who share the pot. A player counts when they have been
     * in-world on enough of the last {@code groupOrderDays} days (tracked by
     * {@link #markSeen}). Never less than 1.
     */
    public static int regularPlayers(MinecraftServer server) {
        long today = ErrandGenerator.day(server.overworld());
        long from = today - ErrandsConfig.INSTANCE.groupOrderDays;
        int n = 0;
        for (ErrandsData.PlayerState s : ErrandsData.get(server).players().values()) {
            // Both ends are inclusive, so the window spans groupOrderDays + 1 days. With 7-day
            // periods and today = 20, that is days 13..20.
            if (s.daysSeen.subSet(from, true, today, true).size()
                    >= ErrandsConfig.INSTANCE.groupRegularDays) n++;
        }
        // The result is at least 1 even when nobody qualifies and nobody is online.
        return Math.max(1, Math.max(n, server.getPlayerList().getPlayerCount() > 0 ? 1 : 0));
    }

    /** Mark everyone online as present today, and prune stale days (kept 2 periods). */
    private static void markSeen(MinecraftServer server) {
        long today = ErrandGenerator.day(server.overworld());
        ErrandsData data = ErrandsData.get(server);
        long keep = today - 2L * ErrandsConfig.INSTANCE.groupOrderDays;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ErrandsData.PlayerState s = data.player(p.getUUID());
            // add() is true only on a player's first sweep of the day, so pruning and saving
            // happen once per player per day.
            if (s.daysSeen.add(today)) {
                // headSet is exclusive: days before keep are dropped. Two periods of history cover
                // the one-period window read by regularPlayers.
                s.daysSeen.headSet(keep).clear();
                data.setDirty();
            }
        }
    }

    /** Whether a stack can feed the order: bulk goods, not damaged or enchanted pieces. */
    public static boolean accepts(Kind kind, ItemStack stack) {
        // Damaged or enchanted stacks are refused for every kind, even one that would otherwise
        // match.
        if (stack.isEmpty() || stack.isDamaged() || stack.isEnchanted()) return false;
        return switch (kind) {
            case FOOD -> FOOD.contains(stack.getItem());
            case WOOD -> stack.is(ItemTags.LOGS);
            case STONE -> STONE.contains(stack.getItem());
            case IRON -> stack.is(Items.IRON_INGOT);
            case WOOL -> stack.is(ItemTags.WOOL);
            case DEFEND -> false;   // slain, not carried
        };
    }

    // ---------------------------------------------------------------- live ----

    /** The open order for a village, creating the period's entry on demand. */
    public static Optional<View> current(MinecraftServer server, VillageRegistry.Village village) {
        if (!ErrandsConfig.INSTANCE.groupOrders) return Optional.empty();
        long day = ErrandGenerator.day(server.overworld());
        long period = period(day);
        ErrandsData data = ErrandsData.get(server);
        String key = ErrandsData.villageKey(village.center);
        ErrandsData.VillageOrder order = data.orders.get(key);
        // An order from an earlier period settles when next looked at, unless it is carried. A
        // carried order moves on instead.
        if (order != null && order.period < period && !order.carried) {
            settle(server, key, order);   // last period closes when the new one opens
            order = null;
        }
        if (order == null) {
            order = new ErrandsData.VillageOrder();
            order.period = period;
            // Fix the kind now: a later change to the period length must not reroll
            // an order someone is working.
            order.kind = kind(key, period).key();
            order.players = regularPlayers(server);
            data.orders.put(key, order);
            data.setDirty();
        } else if (order.carried) {
            // A carried order moves into the current period, keeping its kind and progress.
            order.carried = false;
            order.period = period;
            data.setDirty();
        }
        // This covers an order stored without a pot size.
        if (order.players <= 0) {
            order.players = regularPlayers(server);
            data.setDirty();
        }
        Kind kind = kindOf(key, order);
        long days = ErrandsConfig.INSTANCE.groupOrderDays;
        // Days left include today. With 7-day periods, day 13 in period 1 gives 2 × 7 − 13 = 1.
        return Optional.of(new View(kind, target(kind, order.players), order, (period + 1) * days - day));
    }

    /** How much the player may feed the village: what they carry, capped by the need. */
    public static int available(ServerPlayer p, View view) {
        int have = 0;
        for (ItemStack s : p.getInventory().getNonEquipmentItems())
            if (accepts(view.kind(), s)) have += s.getCount();
        // max(0) guards against progress already past the target.
        return Math.min(have, Math.max(0, view.target() - view.order().progress));
    }

    /** Menu path: takes at most {@code available} from the player's inventory. */
    public static int contribute(ServerPlayer p, VillageRegistry.Village village) {
        MinecraftServer server = p.level().getServer();
        Optional<View> v = current(server, village);
        // DEFEND is fed only by kills and cannot take items.
        if (v.isEmpty() || v.get().done() || v.get().kind() == Kind.DEFEND) return 0;
        View view = v.get();
        int want = available(p, view);
        int taken = 0;
        double value = 0.0;
        for (ItemStack s : p.getInventory().getNonEquipmentItems()) {
            if (taken >= want) break;
            if (!accepts(view.kind(), s)) continue;
            int n = Math.min(s.getCount(), want - taken);
            // Value is read before shrink. A stack shrunk to zero reads as empty and would price
            // at 0.
            value += n * price(s);
            // The player's inventory stacks are changed in place.
            s.shrink(n);
            taken += n;
        }
        if (taken > 0) {
            // Market value of the goods, for the premium paid at settlement; recorded before add,
            // since the contribution that completes the order settles it there.
            view.order().contribValue.merge(p.getUUID(), value, Double::sum);
            add(server, village, view, p.getUUID(), taken);
        }
        return taken;
    }

    private static double price(ItemStack s) {
        if (s.is(ItemTags.WOOL)) return WOOL_PRICE;
        return PRICE.getOrDefault(s.getItem(), 0.0);
    }

    /** A hostile killed inside a village counts towards its open DEFEND order. */
    public static void kill(ServerPlayer p, LivingEntity dead) {
        if (!(dead instanceof Enemy)) return;
        MinecraftServer server = p.level().getServer();
        Optional<VillageRegistry.Village> vil = VillageRegistry.get(server)
                .villageAt(dead.level().dimension(), dead.blockPosition());
        if (vil.isEmpty()) return;
        Optional<View> v = current(server, vil.get());
        if (v.isEmpty() || v.get().kind() != Kind.DEFEND || v.get().done()) return;
        add(server, vil.get(), v.get(), p.getUUID(), 1);
    }

    /** Credit a contribution; the contribution that completes the order settles it. */
    public static void add(MinecraftServer server, VillageRegistry.Village village, View view,
                           UUID player, int amount) {
        ErrandsData.VillageOrder order = view.order();
        // Progress is capped at the target. Anything given after completion is ignored and not
        // credited.
        int add = Math.min(amount, Math.max(0, view.target() - order.progress));
        if (add <= 0) return;
        order.progress += add;
        order.contrib.merge(player, add, Integer::sum);
        ErrandsData.get(server).setDirty();
        // Completing the order settles it at once, without waiting for the period to end.
        if (order.progress >= view.target() && !order.settled)
            settle(server, ErrandsData.villageKey(village.center), order);
    }

    // --------------------------------------------------------------- settle ----

    /**
     * Pay everyone who contributed enough. A partial fill pays partially. Rewards
     * go to the mail box; fame and village standing are added as well.
     */
    public static void settle(MinecraftServer server, String key, ErrandsData.VillageOrder order) {
        if (order.settled) return;
        // The flag is set first, so a second call, or the sweep after completion, pays nothing.
        order.settled = true;
        ErrandsData data = ErrandsData.get(server);
        data.setDirty();
        Kind kind = kindOf(key, order);
        int target = target(kind, order.players);
        double pool = pool(order.players);
        // An untouched order is still marked settled but pays nothing.
        if (order.progress <= 0) return;
        ErrandsConfig cfg = ErrandsConfig.INSTANCE;
        boolean done = order.progress >= target;
        // A half fill pays a quarter. For example, 144 of 288 gives 0.5 × 144 / 288 = 0.25. A 99%
        // fill pays about 0.495, against 1.0 for a full order.
        double pay = done ? 1.0 : 0.5 * order.progress / target;   // partial fills pay half-linear
        Optional<VillageRegistry.Village> vil =
                Optional.ofNullable(ErrandsData.parseVillageKey(key)).flatMap(c -> VillageRegistry.get(server).byCenter(c));
        for (Map.Entry<UUID, Integer> e : order.contrib.entrySet()) {
            // The share is taken against the larger of target and progress, so shares never sum
            // above 1.
            double share = e.getValue() / (double) Math.max(target, order.progress);
            if (share < cfg.groupMinShare) continue;   // too small a share earns nothing
            ErrandsData.PlayerState s = data.player(e.getKey());
            double goods = order.contribValue.getOrDefault(e.getKey(), 0.0);
            // The pot's rate or the market value of what you fed times the premium,
            // whichever is greater.
            int emeralds = Math.max(1, (int) Math.round(Math.max(pool * share * pay, goods * cfg.marketPremium)));
            // XP follows the pot rate only, not the goods value. The multiplier is applied after
            // the minimum of 1, so it can round to 0.
            int xp = Math.max(1, (int) Math.round(pool * share * pay * cfg.xpPerEmerald));
            xp = (int) Math.round(xp * cfg.xpMultiplier);
            if (!cfg.emeraldRewards) emeralds = 0;   // XP-only mode: the mail carries the pro-rata XP
            // Every contributor above the minimum share gets at least 1 fame.
            int fame = Math.max(1, (int) Math.round(FAME_POOL * share * pay));
            s.mail += emeralds;
            s.mailXp += xp;
            if (done) s.weeklyDone++;
            // A finished order also counts as help for the village's trust.
            if (done && Trust.enabled()) vil.ifPresent(v -> {
                ServerPlayer helper = server.getPlayerList().getPlayer(e.getKey());
                if (helper != null) helper.sendSystemMessage(Lang.tr(helper, "trust.order").withStyle(ChatFormatting.YELLOW));
                Trust.orderHelped(server, s, v);
            });
            vil.ifPresent(v -> Reputation.addVillage(s, Optional.of(v.center), Math.max(1, (int) Math.round(STANDING_POOL * share * pay))));
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            if (p != null) {
                String name = vil.map(v -> ErrandText.villageName(p, v.center)).orElse("?");
                p.sendSystemMessage(Lang.tr(p, (done ? "group.paid" : "group.paid_partial")
                        + (emeralds > 0 ? "" : "_xp"), Lang.tr(p, "group." + kind.key() + ".name"), name, emeralds > 0 ? emeralds : xp)
                        .withStyle(ChatFormatting.GOLD));
                if (done) {
                    Hud.title(p, Lang.tr(p, "group.done_title").withStyle(ChatFormatting.GOLD),
                            Lang.tr(p, "group." + kind.key() + ".name").withStyle(ChatFormatting.YELLOW));
                    p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.0f);
                }
                // Fame.add handles the title announcement and the team prefix for online players.
                // The offline branch below skips both.
                Fame.add(p, fame);   // the work counts toward your title
                deliverMail(p);
                Milestones.check(p);
            } else
                // Offline players still gain the fame, without the title announcement.
                s.fame += fame;
        }
    }

    /** Cash the mail box into the ender chest, keeping what didn't fit.
     *  Accumulated XP goes straight to the player. */
    public static void deliverMail(ServerPlayer p) {
        ErrandsData data = ErrandsData.get(p.level().getServer());
        ErrandsData.PlayerState s = data.player(p.getUUID());
        if (s.mailXp > 0) {
            // XP is paid before the emerald check, so mail holding only XP is still delivered.
            p.giveExperiencePoints(s.mailXp);
            s.mailXp = 0;
            data.setDirty();
        }
        if (s.mail <= 0) return;
        int sent = 0;
        var chest = p.getEnderChestInventory();
        while (s.mail > 0) {
            // Emeralds go in at one full stack of 64 at a time. addItem hands back whatever did
            // not fit.
            int n = Math.min(64, s.mail);
            ItemStack left = chest.addItem(new ItemStack(Items.EMERALD, n));
            int moved = n - left.getCount();
            s.mail -= moved;
            sent += moved;
            // What is left stays in the mail for the next delivery.
            if (moved < n) break;   // chest full
        }
        data.setDirty();
        if (sent > 0) p.sendSystemMessage(Lang.tr(p, "group.mail", sent).withStyle(ChatFormatting.GREEN));
        if (s.mail > 0) p.sendSystemMessage(Lang.tr(p, "group.mail_full", s.mail).withStyle(ChatFormatting.RED));
    }

    /** Seen-tick for the Regular count, plus the rollover sweep: periods that
     *  closed settle even if the order was never opened again. */
    public static void tick(MinecraftServer server) {
        // Sweeps run every 200 ticks. The 6000-tick mail step below is a multiple of that, so it
        // is still reached.
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;
        markSeen(server);
        ErrandsData data = ErrandsData.get(server);
        long period = period(ErrandGenerator.day(server.overworld()));
        // This iterates over a copy, because entries are removed inside the loop.
        for (Map.Entry<String, ErrandsData.VillageOrder> e : new ArrayList<>(data.orders.entrySet())) {
            if (e.getValue().period < period && !e.getValue().carried) {
                settle(server, e.getKey(), e.getValue());
                // Removing the entry lets current() open a fresh order for the new period. Carried
                // orders stay put.
                data.orders.remove(e.getKey());
                data.setDirty();
            }
        }
        // every five minutes, deliver pending mail to online players
        if (server.getTickCount() % 6000 != 0) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ErrandsData.PlayerState s = data.player(p.getUUID());
            if (s.mail > 0 || s.mailXp > 0) deliverMail(p);
        }
    }

    /** The top contributors, largest first, for the dashboard. */
    public static List<Map.Entry<UUID, Integer>> top(ErrandsData.VillageOrder order, int n) {
        // The sort is on the negated count, largest first. The stream sort is stable, so ties keep
        // the map's iteration order.
        return order.contrib.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> -e.getValue())).limit(n).toList();
    }

    /** The wanted-item list for a kind, in the player's language. */
    public static String examples(ServerPlayer p, Kind kind) {
        return Lang.raw(Lang.language(p), "group." + kind.key() + ".items");
    }

    private GroupOrder() {}
}
