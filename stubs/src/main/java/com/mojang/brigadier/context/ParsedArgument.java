/** Stand-in for brigadier ParsedArgument: an argument value with its input range. */
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
}
