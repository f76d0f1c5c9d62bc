// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private boolean replaceClicked = true;

    /** Places at the clicked position when its block can be replaced, otherwise next to it on the clicked face. */
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.hitResult());
        relativePos = context.m_8083_().m_121945_(context.clickedFace());
        replaceClicked = context.m_43725_().m_8055_(context.m_8083_()).m_60629_(this);
    }

    public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : relativePos; }
    public boolean m_7058_() { return replaceClicked; }
    public boolean canPlace() { return replaceClicked || m_43725_().m_8055_(relativePos).m_60629_(this); }
}
