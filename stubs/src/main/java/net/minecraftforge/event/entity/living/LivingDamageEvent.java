// Stand-in for Forge's event of damage being applied to an entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class LivingDamageEvent extends LivingEvent {
    public LivingDamageEvent(Entity entity, DamageSource source) {
        super(entity, source);
    }
}
