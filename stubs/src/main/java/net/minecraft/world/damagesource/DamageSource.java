// Stand-in for Minecraft's damage source; a melee attacker both causes and deals the damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    public Entity getEntity() {
        return attacker;
    }

    public Entity getDirectEntity() {
        return attacker;
    }
}
