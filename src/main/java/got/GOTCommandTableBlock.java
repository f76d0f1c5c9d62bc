/*
 * A plain block that, when used, sends the using server player a packet built by
 * S2CCommandTableBattleDataPacket.fromServer over GOTNetwork.CHANNEL.
 */
package got;

import got.network.GOTNetwork;
import got.network.S2CCommandTableBattleDataPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

/** Using the table sends the player the snapshot that opens the command table screen. */
public class GOTCommandTableBlock extends Block {
    public GOTCommandTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The packet goes to this one player through PacketDistributor.PLAYER, not to others
        // nearby, and only where level.f_46443_ is false and the player is a ServerPlayer.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), S2CCommandTableBattleDataPacket.fromServer(serverPlayer, true));
        }
        // Both sides take the same call with level.f_46443_, so the result differs only by that
        // flag.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
