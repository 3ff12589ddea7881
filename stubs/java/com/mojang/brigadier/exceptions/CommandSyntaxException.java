// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException; see README.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": " + input);
    }
}
