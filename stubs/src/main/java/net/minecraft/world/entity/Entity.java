// Stand-in for Minecraft's entity; here any entity may have an owner, as a pet or a summon has.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType type;
    private final Level level;
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final List<String> tags = new ArrayList<>();
    private Entity owner;

    public Entity(EntityType type, Level level, String name) {
        this.type = type;
        this.level = level;
        this.name = name;
    }

    public EntityType getType() {
        return type;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * The entity's saved data as text, its tags among it.
     */
    public String serializeNBT() {
        List<String> quoted = new ArrayList<>();
        for (String tag : tags) quoted.add("\"" + tag + "\"");
        return "{id:\"" + type.builtInRegistryHolder().key() + "\",Tags:[" + String.join(",", quoted) + "]}";
    }
}
