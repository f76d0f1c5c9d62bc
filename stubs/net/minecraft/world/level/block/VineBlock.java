// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Vines: one flag per face they hang on. */
public class VineBlock extends Block {
    public static final BooleanProperty f_57833_ = BooleanProperty.m_61465_("up"), f_57834_ = BooleanProperty.m_61465_("north"),
        f_57835_ = BooleanProperty.m_61465_("east"), f_57836_ = BooleanProperty.m_61465_("south"), f_57837_ = BooleanProperty.m_61465_("west");

    /**
     * Vines here never check their support or spread, whereas Minecraft's vines lose unsupported
     * faces and spread on random ticks.
     */
    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_57833_, false).m_61124_(f_57834_, false).m_61124_(f_57835_, false)
            .m_61124_(f_57836_, false).m_61124_(f_57837_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57833_, f_57834_, f_57835_, f_57836_, f_57837_); }
}
