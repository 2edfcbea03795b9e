// Stand-in for brigadier's builder of a literal command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

/**
 * Keeps one literal and executor, without brigadier's child nodes or requirements.
 */
public class LiteralArgumentBuilder {
    private final String literal;
    private Command command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static LiteralArgumentBuilder literal(String name) {
        return new LiteralArgumentBuilder(name);
    }

    public LiteralArgumentBuilder executes(Command command) {
        this.command = command;
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    public Command getCommand() {
        return command;
    }
}
