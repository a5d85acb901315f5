// Stand-in (skeleton): to be filled by its owner.
package com.mojang.brigadier.context;

public class CommandContext<A> {
}
