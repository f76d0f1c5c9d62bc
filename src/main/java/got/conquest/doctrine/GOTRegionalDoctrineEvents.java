/*
 * Forge subscriber that rescales each server-side hurt event's damage by the attacker's stored
 * doctrine multiplier. Damage with no attacking entity is left unchanged.
 */
package got.conquest.doctrine;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTRegionalDoctrineEvents {

    private GOTRegionalDoctrineEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Client-side events are skipped, so damage is scaled once, on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) return;
        event.setAmount(GOTRegionalDoctrine.applyLiveDamageMultiplier(attacker, event.getAmount()));
    }
}
