// Stand-in for Paper's Commands registrar: adds command nodes to a command dispatcher's root.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.minecraft.commands.CommandSourceStack;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public Commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void register(LiteralCommandNode<CommandSourceStack> node, String description) {
        dispatcher.getRoot().addChild(node);
    }
}
