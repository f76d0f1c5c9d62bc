/*
 * A full-cube town hall block whose block entity records the placing player as owner and which,
 * when used with the main hand, sends that player a town hall data packet. When the block is
 * replaced by a different block, it looks up the settlement registered at this dimension and
 * position. If a town is found, the town is removed from the registry and the pact's strategic
 * storage snapshot is invalidated. Then, if the pact had physical storage before the removal, the
 * pact's stockpile contents are replaced with a fresh snapshot stamped with the level's m_46467_
 * value.
 */
package got;

import got.conquest.GOTConquestSavedData;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.network.GOTNetwork;
import got.network.settlement.S2CTownHallDataPacket;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

public final class GOTTownHallBlock extends BaseEntityBlock {
    private static final VoxelShape SHAPE = m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public GOTTownHallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GOTTownHallBlockEntity(pos, state);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // The cleanup runs only when the replacement is a different block and the level is a
        // ServerLevel; a state change that keeps this same block leaves the town registered.
        if (!state.m_60713_(replacement.m_60734_()) && level instanceof ServerLevel serverLevel) {
            GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(serverLevel.m_7654_());
            GOTSettlementTown town = registry.town(level.m_46472_().m_135782_(), pos);
            if (town != null) {
                UUID pactId = town.pactId();
                // This is read while the town is still registered, so the decision reflects
                // storage as it stood before removal.
                boolean hadPhysicalStorage = GOTStrategicStorageService.hasPhysicalStorage(serverLevel.m_7654_(), pactId);
                // Town removal and snapshot invalidation both happen before the new snapshot is
                // taken, so the stockpile is rebuilt only after both steps.
                registry.removeTown(level.m_46472_().m_135782_(), pos);
                GOTStrategicStorageService.invalidateSnapshot(serverLevel.m_7654_(), pactId);
                if (hadPhysicalStorage) {
                    GOTConquestSavedData.get(serverLevel.m_7654_()).replaceStockpileContents(pactId, GOTStrategicStorageService.snapshot(serverLevel.m_7654_(), pactId), serverLevel.m_46467_());
                }
            }
        }
        // The parent removal logic runs in every case, whether or not a town was found.
        super.m_6810_(state, level, pos, replacement, moving);
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The owner is set only when f_46443_ is false and the placer is a Player; any other
        // placer leaves the owner null.
        if (!level.f_46443_ && placer instanceof Player owner) {
            // The block entity is looked up at the same position and used only if it is a
            // GOTTownHallBlockEntity.
            if (level.m_7702_(pos) instanceof GOTTownHallBlockEntity hall) {
                hall.setOwner(owner.m_20148_());
            }
        }
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand use passes without doing anything, so each click acts at most once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // The packet goes only to the interacting player.
            GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), S2CTownHallDataPacket.fromServer(serverPlayer, pos, true));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
