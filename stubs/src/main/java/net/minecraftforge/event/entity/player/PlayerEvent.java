// Stand-in for Forge's player events.
package net.minecraftforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final ServerPlayer player;

    public PlayerEvent(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Typed ServerPlayer here; Forge's PlayerEvent returns Player.
     */
    public ServerPlayer getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(ServerPlayer player) {
            super(player);
        }
    }
}
