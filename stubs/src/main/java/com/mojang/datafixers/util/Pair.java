// Stand-in (skeleton): to be filled by its owner.
package com.mojang.datafixers.util;

public class Pair<A, B> {
}
