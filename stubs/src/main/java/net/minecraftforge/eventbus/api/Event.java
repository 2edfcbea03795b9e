// Stand-in for Forge's base event type.
package net.minecraftforge.eventbus.api;

public class Event {
}
