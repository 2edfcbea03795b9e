// Stand-in for Minecraft's registry key; its string is the registered id.
package net.minecraft.resources;

public class ResourceKey {
    private final String location;

    public ResourceKey(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
