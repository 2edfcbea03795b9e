// Stand-in for Forge's event of an entity's death.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent(Entity entity, DamageSource source) {
        super(entity, source);
    }
}
