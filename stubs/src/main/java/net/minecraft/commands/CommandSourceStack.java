// Stand-in for Minecraft's source of a command: who runs it, on which server.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final String name;
    private final MinecraftServer server;

    public CommandSourceStack(String name, MinecraftServer server) {
        this.name = name;
        this.server = server;
    }

    public String getTextName() {
        return name;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
