// Stand-in (skeleton): to be filled by its owner.
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<A> {
}
