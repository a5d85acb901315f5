// Stand-in (skeleton): to be filled by its owner.
package com.mojang.brigadier;

public class CommandDispatcher<A> {
}
