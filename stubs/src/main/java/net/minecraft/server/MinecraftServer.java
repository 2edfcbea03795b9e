// Stand-in for Minecraft's server: its commands and its players.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;

/**
 * Only commands and players, unlike Minecraft's world-running server.
 */
public class MinecraftServer {
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack("Server", this);
    }
}
