// Stand-in for Mojang brigadier's com.mojang.brigadier.context.CommandContext; see README.
package com.mojang.brigadier.context;

/**
 * Keeps only the source and input, with none of Brigadier's parsed arguments, nodes or range.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }
}
