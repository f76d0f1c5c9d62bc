/*
 * Sends the server's view of one civilian's job state to the client and opens the civilian work
 * screen with it. The record carries the civilian's identity, profession, worksite and work-order
 * details. encode and decode share one field order, and handle passes the whole packet to
 * GOTGuiCivilianWork.open on the client.
 */
package got.network.workforce;

import got.client.gui.GOTGuiCivilianWork;
import got.conquest.workforce.GOTCivilianProfession;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2COpenCivilianWorkScreenPacket(
		int entityId,
		Component civilianName,
		GOTCivilianProfession profession,
		boolean hasWorksite,
		BlockPos worksite,
		String worksiteName,
		int radius,
		boolean hasWorkOrder,
		String workOrderMaterial,
		int workOrderRemaining,
		int farmPlotCount,
		String productionTypeName) {

	/**
	 * The field order and the string limits 64, 128 and 64 must match decode. Each flag and the
	 * value after it are both written even when the flag is false, so the reader never has to
	 * branch.
	 */
	public static void encode(S2COpenCivilianWorkScreenPacket packet, FriendlyByteBuf buf) {
		buf.m_130130_(packet.entityId);
		buf.m_130083_(packet.civilianName);
		buf.m_130068_(packet.profession);
		buf.writeBoolean(packet.hasWorksite);
		buf.m_130064_(packet.worksite);
		buf.m_130072_(packet.worksiteName, 64);
		buf.m_130130_(packet.radius);
		buf.writeBoolean(packet.hasWorkOrder);
		buf.m_130072_(packet.workOrderMaterial, 128);
		buf.m_130130_(packet.workOrderRemaining);
		buf.m_130130_(packet.farmPlotCount);
		buf.m_130072_(packet.productionTypeName, 64);
	}

	// Numeric fields are clamped to their valid ranges on receipt
	public static S2COpenCivilianWorkScreenPacket decode(FriendlyByteBuf buf) {
		// For example, a radius of 100 arrives as 64 and 2 as 4, a remaining count of 30 as 25 and
		// -1 as 0, and a plot count of 12 as 8.
		return new S2COpenCivilianWorkScreenPacket(
				buf.m_130242_(),
				buf.m_130238_(),
				buf.m_130066_(GOTCivilianProfession.class),
				buf.readBoolean(),
				buf.m_130135_(),
				buf.m_130136_(64),
				Math.max(4, Math.min(64, buf.m_130242_())),
				buf.readBoolean(),
				buf.m_130136_(128),
				Math.max(0, Math.min(25, buf.m_130242_())),
				Math.max(0, Math.min(8, buf.m_130242_())),
				buf.m_130136_(64));
	}

	public static void handle(S2COpenCivilianWorkScreenPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context context = ctxSupplier.get();
		// DistExecutor runs the GUI call only on the client side. The nested supplier means the
		// screen class is reached only when that branch runs.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> GOTGuiCivilianWork.open(packet)));
		context.setPacketHandled(true);
	}
}
