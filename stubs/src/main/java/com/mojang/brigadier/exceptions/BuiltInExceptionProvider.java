/** Stand-in for brigadier BuiltInExceptionProvider: the built-in error kinds, here only the one the mod raises. */
package com.mojang.brigadier.exceptions;

public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType dispatcherUnknownArgument();
}
