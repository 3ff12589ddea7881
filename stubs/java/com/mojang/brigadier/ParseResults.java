// Stand-in for Mojang brigadier's com.mojang.brigadier.ParseResults; see README.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

// How far a command line matched the tree: the last node reached and the error that stopped it, if any.
public record ParseResults<S>(CommandContext<S> context, CommandNode<S> node, CommandSyntaxException error) {
}
