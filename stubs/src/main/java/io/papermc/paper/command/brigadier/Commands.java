// Stand-in (skeleton): to be filled by its owner.
package io.papermc.paper.command.brigadier;

public class Commands {
}
