// Stand-in (skeleton): to be filled by its owner.
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
