// Stand-in for Minecraft's LootContextParam: a named, typed value given to a loot roll.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;

public record LootContextParam<T>(Identifier name) {
}
