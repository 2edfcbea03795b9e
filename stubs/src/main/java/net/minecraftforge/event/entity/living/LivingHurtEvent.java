// Stand-in for Forge's event of an entity being hurt.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class LivingHurtEvent extends LivingEvent {
    public LivingHurtEvent(Entity entity, DamageSource source) {
        super(entity, source);
    }
}
