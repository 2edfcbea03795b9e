// Stand-in for Forge's holder of the FORGE event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftForge {
    // Not final: each start of the stand-in server lays a new bus.
    public static EventBus EVENT_BUS = new EventBus();
}
