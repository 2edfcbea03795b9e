// Stand-in for Minecraft's command manager.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;

public class Commands {
    private final CommandDispatcher dispatcher = new CommandDispatcher();

    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        System.out.println(source.getTextName() + " issued server command: /" + command);
        try {
            return dispatcher.execute(command, source);
        } catch (IllegalArgumentException e) {
            // Failures go to stdout; Minecraft sends them to the source.
            System.out.println(e.getMessage());
            return 0;
        }
    }
}
