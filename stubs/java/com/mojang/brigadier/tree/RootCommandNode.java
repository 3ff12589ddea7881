// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.RootCommandNode; see README.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
