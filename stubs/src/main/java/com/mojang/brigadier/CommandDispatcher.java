// Stand-in for brigadier's command dispatcher: commands by their literal, run by the input's first word.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher {
    private final Map<String, Command> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    public int execute(String input, Object source) {
        // Only the first word picks a command; brigadier parses the whole input.
        String name = input.split(" ", 2)[0];
        Command command = commands.get(name);
        if (command == null) throw new IllegalArgumentException("Unknown or incomplete command: " + name);
        return command.run(new CommandContext(source));
    }
}
