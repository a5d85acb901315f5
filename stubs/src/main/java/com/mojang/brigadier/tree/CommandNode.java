// Stand-in (skeleton): to be filled by its owner.
package com.mojang.brigadier.tree;

public class CommandNode<A> {
}
