/*
 * Sends one worksite's facility screen state from server to client and opens
 * GOTGuiSettlementFacility there. fromServer reads two upgrade flags from the worksite block
 * entity and three equipment tiers from the pact's military state. encode and decode carry the
 * eight fields in one fixed order, and handle opens the screen on the client thread.
 */
package got.network.settlement;

import got.client.gui.GOTGuiSettlementFacility;
import got.conquest.military.GOTPactMilitaryService;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.workforce.GOTWorksiteBlockEntity;
import got.conquest.workforce.GOTWorksiteType;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Facility screen data: worksite upgrades and the pact's equipment tiers. */
public record S2CSettlementFacilityPacket(
        BlockPos pos, GOTWorksiteType type, boolean canManage, boolean gameMeat, boolean leather,
        int meleeTier, int armorTier, int rangedTier) {
    /**
     * Flags default to false and tiers to 0. The upgrade flags stay false when the block at pos is
     * not a GOTWorksiteBlockEntity, and the tiers stay 0 for a player without a pact. canManage
     * needs both management rights at pos and access for this worksite type.
     */
    public static S2CSettlementFacilityPacket fromServer(ServerPlayer player, BlockPos pos, GOTWorksiteType type, boolean open) {
        boolean canManage = GOTSettlementAccessService.canManageAt(player, pos) && GOTSettlementAccessService.canAccessFacility(player, pos, type);
        boolean gameMeat = false, leather = false;
        int meleeTier = 0, armorTier = 0, rangedTier = 0;
        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
        if (blockEntity instanceof GOTWorksiteBlockEntity worksite) {
            gameMeat = worksite.gameMeatUpgrade(); leather = worksite.leatherUpgrade();
        }
        var pact = GOTSettlementAccessService.pact(player);
        if (pact != null) {
            var military = GOTPactMilitaryService.militaryOrCreate(player.f_8924_, pact.id());
            // Tiers come from the pact's military state returned by militaryOrCreate, one value
            // each for melee, armor and ranged.
            meleeTier = military.meleeEquipmentTier(); armorTier = military.armorEquipmentTier(); rangedTier = military.rangedEquipmentTier();
        }
        return new S2CSettlementFacilityPacket(pos, type, canManage, gameMeat, leather, meleeTier, armorTier, rangedTier);
    }
    public static void encode(S2CSettlementFacilityPacket packet, FriendlyByteBuf buffer) {
        // Write order is position, type, three booleans, then three var-int tiers, and it must
        // match decode. The type enum is written by position, so both sides need the same
        // GOTWorksiteType constant order.
        buffer.m_130064_(packet.pos); buffer.m_130068_(packet.type); buffer.writeBoolean(packet.canManage);
        buffer.writeBoolean(packet.gameMeat); buffer.writeBoolean(packet.leather);
        buffer.m_130130_(packet.meleeTier); buffer.m_130130_(packet.armorTier); buffer.m_130130_(packet.rangedTier);
    }
    public static S2CSettlementFacilityPacket decode(FriendlyByteBuf buffer) {
        // Arguments are read left to right in constructor order, mirroring encode.
        return new S2CSettlementFacilityPacket(buffer.m_130135_(), buffer.m_130066_(GOTWorksiteType.class),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }
    public static void handle(S2CSettlementFacilityPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        var context = contextSupplier.get();
        // Runs only on the physical client, on its main thread, after the network thread queues
        // it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GOTGuiSettlementFacility.open(packet)));
        context.setPacketHandled(true);
    }
}
