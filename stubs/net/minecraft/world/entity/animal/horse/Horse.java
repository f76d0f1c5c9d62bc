// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Horse extends PathfinderMob {
    public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }

    /** createBaseHorseAttributes: health and speed at the attributes' defaults. */
    public static AttributeSupplier.Builder m_30627_() { return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_); }

    /** A player using an empty hand on a free horse mounts it. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (isVehicle() || !player.m_21120_(hand).m_41619_()) return InteractionResult.PASS;
        return player.m_20329_(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
