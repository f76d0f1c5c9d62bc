/*
 * Implements the marker block for one worksite type, each placed block carrying a
 * GOTWorksiteBlockEntity. A main-hand use on the server is resolved in a fixed order: a pending
 * binding from the training service first, then the barracks screen, then the settlement facility
 * screen for town-hall-managed types, and otherwise a chat hint with the marker's coordinates.
 * typeAt() and matches() let other code check whether a position still holds a marker of a given
 * type.
 */
package got.conquest.workforce;

import got.network.GOTNetwork;
import got.network.settlement.S2COpenBarracksScreenPacket;
import got.network.settlement.S2CSettlementFacilityPacket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

public class GOTWorksiteBlock extends BaseEntityBlock {
    /**
     * Fixed per block instance, so each worksite type is its own registered block.
     */
    private final GOTWorksiteType worksiteType;

    public GOTWorksiteBlock(GOTWorksiteType worksiteType, BlockBehaviour.Properties properties) {
        super(properties);
        this.worksiteType = worksiteType;
    }

    public GOTWorksiteType worksiteType() {
        return worksiteType;
    }

    /**
     * Every worksite type gets the same block entity class.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GOTWorksiteBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock would otherwise render nothing; this makes the block model visible.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // Checked before the type-specific screens, so an armed binding can target barracks
            // and town-hall-managed markers too.
            if (GOTCivilianTrainingService.handlePendingMarker(serverPlayer, pos, worksiteType)) {
                return InteractionResult.SUCCESS;
            }
            if (worksiteType == GOTWorksiteType.BARRACKS) {
                GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        S2COpenBarracksScreenPacket.fromServer(serverPlayer, pos, true));
                return InteractionResult.SUCCESS;
            }
            if (worksiteType.townHallManaged()) {
                GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        S2CSettlementFacilityPacket.fromServer(serverPlayer, pos, worksiteType, true));
                return InteractionResult.SUCCESS;
            }
            // Farm plots get a different hint because they are added through the plot flow, not
            // through worksite binding.
            String hint = worksiteType == GOTWorksiteType.FARM_PLOT
                    ? ". Use Add Farm Plot from an assigned Farmhand, then right-click this marker."
                    : ". Arm Worksite Binding from a trained civilian's workforce screen, then right-click this marker.";
            player.m_213846_(Component.m_237113_(worksiteType.displayName() + " marker at "
                    + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + hint));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Gives null for null arguments or any block that is not a worksite marker.
     */
    public static GOTWorksiteType typeAt(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;
        Block block = level.m_8055_(pos).m_60734_();
        return block instanceof GOTWorksiteBlock worksite ? worksite.worksiteType() : null;
    }

    public static boolean matches(Level level, BlockPos pos, GOTWorksiteType expected) {
        GOTWorksiteType actual = typeAt(level, pos);
        // The null check means matches(level, pos, null) is false even when no marker is present.
        return actual != null && actual == expected;
    }
}
