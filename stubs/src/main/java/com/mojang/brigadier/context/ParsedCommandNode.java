/** Stand-in for brigadier ParsedCommandNode: a node matched by the parser, with its input range. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
}
