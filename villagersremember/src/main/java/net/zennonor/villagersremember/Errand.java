/*
 * Holds one villager's errand: the villager and profession, the tier, an optional village position
 * and title, the objectives and the reward figures. Payout amounts are read through paidEmeralds
 * and paidXp, so server config applies at payout rather than when the errand is created.
 * ItemReward keeps only a kind, id, amount and seed, and create rolls the actual stacks from them
 * with seeded randomness. save and load map every component to an NBT compound, and load fills
 * defaults for missing keys.
 */
package net.zennonor.villagersremember;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * An errand instance — a snapshot of what was entrusted to a villager.
 */
public record Errand(String id, UUID villager, String profession, String villagerType, int villagerLevel,
        int tier, Optional<GlobalPos> village, Optional<String> title, List<Objective> objectives,
        double value, int emeralds, int xp, Optional<ItemReward> item, int reputation) {

    /** Chance that the reward is drawn from the rare pool — supplies the treasure enchantments that cannot roll in the table. */
    public static final float RARE_POOL_CHANCE = 0.15f;

    /** What is actually paid out — respecting the server config. */
    public int paidEmeralds() { return ErrandsConfig.INSTANCE.emeraldRewards ? emeralds : 0; }

    /**
     * The multiplier applies at payout and is rounded half up; for example, xp 7 at multiplier 1.5
     * gives 10.5, which rounds to 11.
     */
    public int paidXp() { return (int) Math.round(this.xp * ErrandsConfig.INSTANCE.xpMultiplier); }

    /**
     * Records are immutable, so a new title means a full copy; any component added to the record
     * must also be passed through here.
     */
    public Errand withTitle(Optional<String> newTitle) {
        return new Errand(this.id, this.villager, this.profession, this.villagerType, this.villagerLevel,
                this.tier, this.village, newTitle, this.objectives, this.value, this.emeralds, this.xp,
                this.item, this.reputation);
    }

    /**
     * The item reward. Only its kind, id, amount and seed are stored; the items themselves are
     * created from these on demand.
     */
    public record ItemReward(ErrandPools.RewardKind kind, String id, int amount, long seed) {

        /**
         * Same as create with no bonus levels, no origin and variant 0.
         */
        public List<net.minecraft.world.item.ItemStack> create(net.minecraft.server.level.ServerLevel level) {
            return create(level, 0);
        }

        /**
         * Passes a null origin, so a LOOT reward rolls at the world origin and map tops become a
         * named map.
         */
        public List<net.minecraft.world.item.ItemStack> create(net.minecraft.server.level.ServerLevel level, int bonusLevels) {
            return create(level, bonusLevels, null);
        }

        /** {@code origin} is the origin used for loot tables; {@code variant} is passed on to top rewards. */
        public List<net.minecraft.world.item.ItemStack> create(net.minecraft.server.level.ServerLevel level, int bonusLevels, net.minecraft.world.phys.Vec3 origin) {
            return create(level, bonusLevels, origin, 0);
        }

        /**
         * Builds a new list on each call; an ITEM or ENCHANT id missing from the item registry
         * leaves the list empty.
         */
        public List<net.minecraft.world.item.ItemStack> create(net.minecraft.server.level.ServerLevel level, int bonusLevels, net.minecraft.world.phys.Vec3 origin, int variant) {
            List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
            switch (this.kind) {
                // For ITEM, amount is the stack count.
                case ITEM -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(this.id))
                        .ifPresent(item -> out.add(new net.minecraft.world.item.ItemStack(item, this.amount)));
                // For the enchant kinds, amount is the enchanting level; bonusLevels is added to
                // it, so amount 20 with bonus 5 enchants at level 25.
                case ENCHANT, ENCHANT_MAX -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(this.id)).ifPresent(item -> {
                    var registry = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
                    // A single source seeded from the stored seed drives the rare-pool check and
                    // both enchant attempts, so the same seed and bonus repeat the same draws.
                    RandomSource random = RandomSource.create(this.seed);
                    // Stays empty when the registry has no enchanting-table tag.
                    Optional<net.minecraft.core.HolderSet<net.minecraft.world.item.enchantment.Enchantment>> enchantingTable =
                            registry.get(net.minecraft.tags.EnchantmentTags.IN_ENCHANTING_TABLE)
                                    .map(tag -> (net.minecraft.core.HolderSet<net.minecraft.world.item.enchantment.Enchantment>) tag);
                    // EMPTY means there is no rare result yet, which lets the table roll below
                    // run.
                    net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.ItemStack.EMPTY;
                    // A few get the treasure enchantments — those never get into the everyday table.
                    if (random.nextFloat() < RARE_POOL_CHANCE) {
                        // Treasure enchantments minus curses, rebuilt from the registry on each
                        // call.
                        net.minecraft.core.HolderSet<net.minecraft.world.item.enchantment.Enchantment> rare =
                                net.minecraft.core.HolderSet.direct(registry.listElements()
                                        .filter(h -> h.is(net.minecraft.tags.EnchantmentTags.TREASURE) && !h.is(net.minecraft.tags.EnchantmentTags.CURSE)).toList());
                        stack = EnchantmentHelper.enchantItem(random, new net.minecraft.world.item.ItemStack(item),
                                this.amount + bonusLevels,
                                level.registryAccess(), Optional.of(rare));
                        // When no rare enchantment fits the item, the result is discarded so the
                        // table roll runs instead; for example, a first float of 0.10 takes this
                        // path.
                        if (!stack.isEnchanted()) stack = net.minecraft.world.item.ItemStack.EMPTY;
                    }
                    // This roll continues the same random sequence, so after a failed rare attempt
                    // it differs from a direct table roll with the same seed.
                    if (stack.isEmpty()) stack = EnchantmentHelper.enchantItem(random, new net.minecraft.world.item.ItemStack(item),
                            this.amount + bonusLevels,
                            level.registryAccess(), enchantingTable);
                    if (this.kind == ErrandPools.RewardKind.ENCHANT_MAX) {
                        // "As enchanted as possible" — every enchantment at its actual maximum level.
                        EnchantmentHelper.updateEnchantments(stack, m -> {
                            // Iterates a copy of the keys so that setting levels does not modify
                            // the map being iterated.
                            for (var holder : List.copyOf(m.keySet())) {
                                m.set(holder, holder.value().getMaxLevel());
                            }
                        });
                    }
                    out.add(stack);
                });
                case LOOT -> {
                    // For LOOT, id is read as a loot table identifier.
                    net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key =
                            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                                    Identifier.parse(this.id));
                    net.minecraft.world.level.storage.loot.LootTable table = level.getServer()
                            .reloadableRegistries().getLootTable(key);
                    // The loot origin is the player position, or the world origin when no origin
                    // is given.
                    net.minecraft.world.level.storage.loot.LootParams params =
                            new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                                            origin != null ? origin : net.minecraft.world.phys.Vec3.ZERO)
                                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);
                    // Without an origin a map table cannot be rolled — show a named map instead.
                    if (origin == null && this.id.contains(":top/map_")) {
                        // The map name comes from the text after the first "map_"; for
                        // "mod:top/map_village", indexOf gives 8, plus 4 is 12, which leaves
                        // "village".
                        net.minecraft.world.item.ItemStack map =
                                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.FILLED_MAP);
                        map.set(net.minecraft.core.component.DataComponents.ITEM_NAME,
                                TopRewards.mapName(this.id.substring(this.id.indexOf("map_") + 4)));
                        out.add(map);
                        // Leaves the switch, so no loot roll happens.
                        break;
                    }
                    // The stored seed makes the roll repeatable for the same table and parameters.
                    table.getRandomItems(params, this.seed).forEach(out::add);
                    // Dropping empty stacks ensures the fallback check below sees only real items.
                    out.removeIf(net.minecraft.world.item.ItemStack::isEmpty);
                    // Never pay out nothing: an empty roll falls back to a single item.
                    if (out.isEmpty()) out.add(new net.minecraft.world.item.ItemStack(
                            this.id.contains(":top/map_") ? net.minecraft.world.item.Items.SPYGLASS : net.minecraft.world.item.Items.EMERALD));
                }
                // TOP rewards are built entirely by TopRewards from the id, seed, origin and
                // variant.
                case TOP -> out.addAll(TopRewards.create(this.id, level, this.seed, origin, variant));
            }
            // The returned list is a mutable ArrayList.
            return out;
        }
    }

    /** The first objective that is not carried — or the first objective if all are. */
    public Objective main() {
        // Objectives are checked in stored order.
        for (Objective objective : this.objectives) {
            if (!objective.isCarried()) return objective;
        }
        // load always supplies at least one objective; on an empty list getFirst throws
        // NoSuchElementException.
        return this.objectives.getFirst();
    }

    /** Whether any objective is not a carried one. */
    public boolean hasActions() {
        // Returns false for an empty list as well as when every objective is carried.
        return this.objectives.stream().anyMatch(objective -> !objective.isCarried());
    }

    /** The day stored as the second {@code /}-separated part of the id; 0 if there is none. */
    public long day() {
        // For example, the id "x/42/y" splits to parts[1] "42", giving day 42; the id "?" has one
        // part and gives 0, and a non-numeric second part throws NumberFormatException.
        String[] parts = this.id.split("/");
        return parts.length >= 2 ? Long.parseLong(parts[1]) : 0;
    }

    /**
     * Key names here must match those read in load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", this.id);
        tag.putString("villager", this.villager.toString());
        tag.putString("profession", this.profession);
        tag.putString("type", this.villagerType);
        tag.putInt("level", this.villagerLevel);
        tag.putInt("tier", this.tier);
        // The village is stored as a dimension id and a packed BlockPos long; an absent
        // village_dim is how load recognises that there is no village.
        this.village.ifPresent(v -> {
            tag.putString("village_dim", v.dimension().identifier().toString());
            tag.putLong("village_pos", v.pos().asLong());
        });
        this.title.ifPresent(t -> tag.putString("title", t));
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        // Each objective writes its own compound through Objective.save, in list order, so main
        // keeps its order after a reload.
        for (Objective objective : this.objectives) list.add(objective.save());
        tag.put("objectives", list);
        tag.putDouble("value", this.value);
        tag.putInt("emeralds", this.emeralds);
        tag.putInt("xp", this.xp);
        // The kind is stored by enum name so that valueOf in load can read it back.
        this.item.ifPresent(i -> {
            CompoundTag it = new CompoundTag();
            it.putString("kind", i.kind().name());
            it.putString("id", i.id());
            it.putInt("amount", i.amount());
            it.putLong("seed", i.seed());
            tag.put("item", it);
        });
        tag.putInt("reputation", this.reputation);
        return tag;
    }

    public static Errand load(CompoundTag tag) {
        Optional<GlobalPos> village = Optional.empty();
        // An empty or absent dimension id yields no village; the position key is read only when a
        // dimension exists.
        String dim = tag.getStringOr("village_dim", "");
        if (!dim.isEmpty()) {
            village = Optional.of(GlobalPos.of(
                    net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, Identifier.parse(dim)),
                    BlockPos.of(tag.getLongOr("village_pos", 0))));
        }
        Optional<ItemReward> item = Optional.empty();
        // An unknown kind name makes valueOf throw IllegalArgumentException.
        if (tag.contains("item")) {
            CompoundTag it = tag.getCompoundOrEmpty("item");
            item = Optional.of(new ItemReward(
                    ErrandPools.RewardKind.valueOf(it.getStringOr("kind", "ITEM")),
                    it.getStringOr("id", "minecraft:emerald"),
                    it.getIntOr("amount", 1),
                    it.getLongOr("seed", 0)));
        }
        List<Objective> objectives = new java.util.ArrayList<>();
        // Each compound in the list becomes an objective through Objective.load, keeping stored
        // order.
        tag.getListOrEmpty("objectives").compoundStream().forEach(o -> objectives.add(Objective.load(o)));
        // Fallback: a single objective stored directly in the errand tag, with its kind.
        if (objectives.isEmpty()) {
            // Reads the fallback fields kind, target, tag and count from the errand tag itself;
            // any kind other than "KILL" becomes DELIVER, and a missing target defaults to stone
            // with count 1.
            boolean kill = tag.getStringOr("kind", "DELIVER").equals("KILL");
            objectives.add(new Objective(kill ? Objective.Type.KILL : Objective.Type.DELIVER,
                    tag.getStringOr("target", "minecraft:stone"),
                    tag.getBooleanOr("tag", false), tag.getIntOr("count", 1), 0));
        }
        // A stored empty title is indistinguishable from no title and loads as an empty Optional.
        String title = tag.getStringOr("title", "");
        // A missing villager loads as the all-zero UUID, while a malformed string makes
        // UUID.fromString throw.
        return new Errand(tag.getStringOr("id", "?"),
                UUID.fromString(tag.getStringOr("villager", new UUID(0, 0).toString())),
                tag.getStringOr("profession", "minecraft:none"),
                tag.getStringOr("type", "minecraft:plains"),
                tag.getIntOr("level", 1),
                tag.getIntOr("tier", 1),
                village,
                title.isEmpty() ? Optional.empty() : Optional.of(title),
                List.copyOf(objectives),
                tag.getDoubleOr("value", 0),
                tag.getIntOr("emeralds", 0),
                tag.getIntOr("xp", 0),
                item,
                tag.getIntOr("reputation", 1));
    }
}
