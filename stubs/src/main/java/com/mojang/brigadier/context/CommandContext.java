// Stand-in for brigadier's context of a running command.
package com.mojang.brigadier.context;

public class CommandContext {
    private final Object source;

    public CommandContext(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
