// Stand-in for Minecraft's player on the server; its chat is printed on the console.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Entity {
    public ServerPlayer(Level level, String name) {
        super(new EntityType("minecraft:player"), level, name);
    }

    public String getScoreboardName() {
        return getDisplayName().getString();
    }

    public MinecraftServer getServer() {
        return level().getServer();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getScoreboardName(), getServer());
    }

    public void sendSystemMessage(Component message) {
        // Prints to the console, where Minecraft sends the message to the player's client.
        System.out.println("[to " + getScoreboardName() + "] " + message.getString());
    }
}
