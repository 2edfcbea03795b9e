// Stand-in for Forge's event that hands mods the command dispatcher.
package net.minecraftforge.event;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher dispatcher;

    public RegisterCommandsEvent(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }
}
