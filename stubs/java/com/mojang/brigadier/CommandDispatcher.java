// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher; see README.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

// Literal-only commands: each space-separated word selects a child the source may use.
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Matches words against literal children only; Brigadier also parses typed arguments and
     * follows redirects and forks.
     */
    public ParseResults<S> parse(String input, S source) {
        CommandNode<S> node = root;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                String message = node == root ? "Unknown command" : "Incorrect argument for command";
                return new ParseResults<>(new CommandContext<>(source, input), node, new CommandSyntaxException(message, input, cursor));
            }
            node = child;
            cursor += word.length() + 1;
        }
        return new ParseResults<>(new CommandContext<>(source, input), node, null);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        Command<S> command = parse.node().getCommand();
        String input = parse.context().getInput();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        return command.run(parse.context());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }
}
