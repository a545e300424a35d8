// Stand-in for Mojang's Brigadier, written for World Ledger's build and example; not the library's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    /** Reads the argument from one space-separated word. */
    T parse(String word) throws CommandSyntaxException;
}
