// Stand-in for Minecraft's entity type, known by its registry id.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class EntityType {
    private final Holder holder;

    public EntityType(String id) {
        this.holder = new Holder(new ResourceKey(id));
    }

    public Holder builtInRegistryHolder() {
        return holder;
    }
}
