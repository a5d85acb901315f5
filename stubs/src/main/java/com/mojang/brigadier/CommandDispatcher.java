// Stand-in for Brigadier's CommandDispatcher: a command tree that parses input word by word and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the tree; a root literal already present gets the new children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (without a leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] error = {null};
        Run<S> run = find(root, reader, source, new HashMap<>(), error);
        if (run == null) {
            // Brigadier throws distinct built-in errors for unknown commands and bad arguments,
            // whereas this stub keeps the last parse error or one generic message.
            throw error[0] != null ? error[0] : CommandSyntaxException.of("Unknown or incomplete command: " + input);
        }
        return run.command().run(new CommandContext<>(source, input, run.arguments()));
    }

    private record Run<S>(Command<S> command, Map<String, Object> arguments) {
    }

    // Literals are tried before arguments; a branch that fails further on is backed out of.
    private Run<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
            CommandSyntaxException[] error) {
        // Unlike Brigadier, which tries only a literal child whose word matches and otherwise the
        // argument children, this stub backs out of a failed literal branch into its argument
        // siblings.
        for (CommandNode<S> child : ordered(node, source)) {
            int start = reader.getCursor();
            Map<String, Object> a = new HashMap<>(args);
            try {
                if (child.parse(reader, a)) {
                    if (!reader.canRead()) {
                        if (child.getCommand() != null) return new Run<>(child.getCommand(), a);
                    } else if (reader.peek() == ' ') {
                        reader.skip();
                        Run<S> run = find(child, reader, source, a, error);
                        if (run != null) return run;
                    }
                }
            } catch (CommandSyntaxException e) {
                error[0] = e;
            }
            reader.setCursor(start);
        }
        return null;
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node, S source) {
        return node.getChildren().stream().filter(c -> c.canUse(source))
                .sorted(Comparator.comparing(c -> !(c instanceof LiteralCommandNode))).toList();
    }

    /** Completions for the last word of the input, from literals and argument suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes parse results and returns ranged suggestion objects, while this stub
        // takes raw input and returns plain de-duplicated strings.
        Set<String> out = new LinkedHashSet<>();
        suggest(root, new StringReader(input), source, new HashMap<>(), out);
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(out)));
    }

    private void suggest(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, Set<String> out) {
        int start = reader.getCursor();
        for (CommandNode<S> child : ordered(node, source)) {
            Map<String, Object> a = new HashMap<>(args);
            try {
                if (child.parse(reader, a) && reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    suggest(child, reader, source, a, out);
                    reader.setCursor(start);
                    continue;
                }
            } catch (CommandSyntaxException ignored) {
                // an unfinished argument still gets suggestions below
            }
            reader.setCursor(start);
            SuggestionsBuilder builder = new SuggestionsBuilder(reader.getString(), start);
            if (child instanceof LiteralCommandNode<S> literal) {
                // This match is case-sensitive, whereas Brigadier compares lower-cased text.
                if (literal.getLiteral().startsWith(builder.getRemaining())) out.add(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    out.addAll(argument.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, reader.getString(), args), builder).join().list());
                } catch (CommandSyntaxException ignored) {
                    // no suggestions from a provider that cannot read its context
                }
            }
        }
    }
}
