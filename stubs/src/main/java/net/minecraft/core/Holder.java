// Stand-in for Minecraft's holder of a registry entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class Holder {
    private final ResourceKey key;

    public Holder(ResourceKey key) {
        this.key = key;
    }

    public ResourceKey key() {
        return key;
    }
}
