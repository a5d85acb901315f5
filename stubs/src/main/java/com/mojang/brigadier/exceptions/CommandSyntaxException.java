// Stand-in (skeleton): to be filled by its owner.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
