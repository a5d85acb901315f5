/*
 * Describes one errand goal: its kind, a target id string, whether that id names a tag, a count
 * and a minimum level. The match methods test items, entity types, blocks or potions against the
 * target, and an empty target matches anything. save and load pass the record through NBT, and
 * load fills in defaults for any missing key.
 */
package net.zennonor.villagersremember;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Objective(Objective.Type type, String target, boolean tag, int count, int minLevel) {
	/** What "target" means for a kind: an item, entity type, block, potion, structure, biome or nothing. */
	public enum Target { ITEM, ENTITY, BLOCK, POTION, STRUCTURE, BIOME, NONE }

	/** Objective kinds, each knowing what its target names. */
	public enum Type {
		/**
		 * Each constant records which registry its target string refers to.
		 */
		DELIVER(Target.ITEM), HAVE(Target.ITEM), KILL(Target.ENTITY), CATCH(Target.ITEM),
		CRAFT(Target.ITEM), SMELT(Target.ITEM), STATION(Target.ITEM),
		HARVEST(Target.BLOCK), MINE(Target.BLOCK), PLANT(Target.ITEM), BONEMEAL(Target.NONE),
		BREED(Target.ENTITY), TAME(Target.ENTITY), SHEAR(Target.ENTITY), MILK(Target.ENTITY),
		FILL_BUCKET(Target.ITEM), TRADE(Target.ITEM), ENCHANT(Target.NONE),
		BREW(Target.POTION), CURE(Target.NONE), SUMMON(Target.ENTITY),
		VISIT_STRUCTURE(Target.STRUCTURE), VISIT_BIOME(Target.BIOME);

		public final Target target;
		Type(Target target) { this.target = target; }

		/**
		 * The lowercase key is the form written to NBT.
		 */
		public String key() { return name().toLowerCase(Locale.ROOT); }

		/** Turns a {@link #key()} back into the enum. */
		public static Type parse(String name) {
			// valueOf throws IllegalArgumentException for an unknown name, so load fails when the
			// stored "type" is not recognised.
			return Type.valueOf(name.toUpperCase(Locale.ROOT));
		}
	}

	public boolean isDelivery() { return type == Type.DELIVER; }

	/** Kinds whose items the player has to carry. */
	public boolean isCarried() { return type == Type.DELIVER || type == Type.HAVE; }

	/** For structure and biome objectives one find is enough */
	public int needed() { return type == Type.VISIT_STRUCTURE || type == Type.VISIT_BIOME ? 1 : count; }

	private Identifier id() { return Identifier.parse(target); }

	/**
	 * An empty stack never matches, even when the target is empty.
	 */
	public boolean matchesItem(ItemStack stack) { return !stack.isEmpty() && matchesItem(stack.getItem()); }

	public boolean matchesItem(Item item) {
		// An empty target is a wildcard, and id() is not called for it.
		if (target.isEmpty()) return true;
		Holder<Item> value = BuiltInRegistries.ITEM.wrapAsHolder(item);
		// With tag set, the item must belong to the tag named by target; otherwise its registry id
		// must equal target.
		return tag ? value.is(TagKey.create(Registries.ITEM, id())) : value.is(id());
	}

	public boolean matchesEntity(EntityType<?> type) {
		if (target.isEmpty()) return true;
		Holder<EntityType<?>> value = BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type);
		return tag ? value.is(TagKey.create(Registries.ENTITY_TYPE, id())) : value.is(id());
	}

	public boolean matchesBlock(BlockState state) {
		if (target.isEmpty()) return true;
		// The block's built-in registry holder is used directly, so no wrapping is needed.
		Holder<Block> value = state.getBlock().builtInRegistryHolder();
		return tag ? value.is(TagKey.create(Registries.BLOCK, id())) : value.is(id());
	}

	public boolean matchesPotion(Holder<Potion> potion) {
		if (target.isEmpty()) return true;
		return tag ? potion.is(TagKey.create(Registries.POTION, id())) : potion.is(id());
	}

	public CompoundTag save() {
		CompoundTag nbt = new CompoundTag();
		nbt.putString("type", type.key());
		nbt.putString("target", target);
		nbt.putBoolean("tag", tag);
		nbt.putInt("count", count);
		// min_level is written only when it is positive; load reads a missing key as 0, so the
		// round trip keeps the value.
		if (minLevel > 0) nbt.putInt("min_level", minLevel);
		return nbt;
	}

	public static Objective load(CompoundTag nbt) {
		// The defaults for missing keys are DELIVER, an empty target that matches anything, no
		// tag, a count of 1 and a minimum level of 0.
		return new Objective(Type.parse(nbt.getStringOr("type", "deliver")), nbt.getStringOr("target", ""),
				nbt.getBooleanOr("tag", false), nbt.getIntOr("count", 1), nbt.getIntOr("min_level", 0));
	}
}
