// Stand-in for Mojang's Brigadier, written for World Ledger's build and example; not the library's code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
