/*
 * Creates the mod's single SimpleChannel, "got:main", and registers each packet type on it with
 * its static encode, decode and handle methods. Ids come from a counter that rises once per
 * registration. The order of the calls in register therefore decides every packet's id on the
 * wire. The command-table handlers send their replies through CHANNEL.
 */
package got.network;

import got.network.command.C2SCommandSwordActionPacket;
import got.network.command.S2COpenCommandSwordScreenPacket;
import got.network.pact.C2SPactActionPacket;
import got.network.pact.S2CPactDataPacket;
import got.network.hiring.C2SSetCommandHornModePacket;
import got.network.settlement.C2STownHallActionPacket;
import got.network.settlement.S2CTownHallDataPacket;
import got.network.settlement.C2STownHallDiplomacyActionPacket;
import got.network.settlement.S2CTownHallDiplomacyDataPacket;
import got.network.settlement.C2SSettlementFacilityActionPacket;
import got.network.settlement.S2CSettlementFacilityPacket;
import got.network.settlement.C2SBarracksActionPacket;
import got.network.settlement.S2COpenBarracksScreenPacket;
import got.network.workforce.C2SCivilianWorkActionPacket;
import got.network.workforce.S2COpenCivilianWorkScreenPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GOTNetwork {
	/**
	 * Both acceptance checks are VERSION::equals, so the channel accepts a peer only when that
	 * peer reports exactly this string. Changing the string shuts out peers that still report the
	 * old one.
	 */
	private static final String VERSION = "1";

	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("got", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

	/**
	 * The id counter starts at 0 and rises after each registration, so both sides must make the
	 * same calls in the same order.
	 */
	private static int nextId;

	private GOTNetwork() {}

	/** Registers every packet of the mod with its encode, decode and handle; called from common setup. */
	public static void register() {
		// Ids follow call order: C2SPactActionPacket gets 0, S2CPactDataPacket 1,
		// S2CCommandTableBattleDataPacket 4 and S2COpenCivilianWorkScreenPacket 18. Inserting a
		// line shifts every id after it.
		CHANNEL.registerMessage(nextId++, C2SPactActionPacket.class, C2SPactActionPacket::encode, C2SPactActionPacket::decode, C2SPactActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2CPactDataPacket.class, S2CPactDataPacket::encode, S2CPactDataPacket::decode, S2CPactDataPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SCommandSwordActionPacket.class, C2SCommandSwordActionPacket::encode, C2SCommandSwordActionPacket::decode, C2SCommandSwordActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2COpenCommandSwordScreenPacket.class, S2COpenCommandSwordScreenPacket::encode, S2COpenCommandSwordScreenPacket::decode, S2COpenCommandSwordScreenPacket::handle);
		// The four command-table packets sit together with ids 4 to 7: the snapshot, its request,
		// and the army and war actions.
		CHANNEL.registerMessage(nextId++, S2CCommandTableBattleDataPacket.class, S2CCommandTableBattleDataPacket::encode, S2CCommandTableBattleDataPacket::decode, S2CCommandTableBattleDataPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SRequestCommandTableBattleDataPacket.class, C2SRequestCommandTableBattleDataPacket::encode, C2SRequestCommandTableBattleDataPacket::decode, C2SRequestCommandTableBattleDataPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SCommandTableArmyActionPacket.class, C2SCommandTableArmyActionPacket::encode, C2SCommandTableArmyActionPacket::decode, C2SCommandTableArmyActionPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SCommandTableWarActionPacket.class, C2SCommandTableWarActionPacket::encode, C2SCommandTableWarActionPacket::decode, C2SCommandTableWarActionPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SSetCommandHornModePacket.class, C2SSetCommandHornModePacket::encode, C2SSetCommandHornModePacket::decode, C2SSetCommandHornModePacket::handle);
		CHANNEL.registerMessage(nextId++, C2STownHallActionPacket.class, C2STownHallActionPacket::encode, C2STownHallActionPacket::decode, C2STownHallActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2CTownHallDataPacket.class, S2CTownHallDataPacket::encode, S2CTownHallDataPacket::decode, S2CTownHallDataPacket::handle);
		CHANNEL.registerMessage(nextId++, C2STownHallDiplomacyActionPacket.class, C2STownHallDiplomacyActionPacket::encode, C2STownHallDiplomacyActionPacket::decode, C2STownHallDiplomacyActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2CTownHallDiplomacyDataPacket.class, S2CTownHallDiplomacyDataPacket::encode, S2CTownHallDiplomacyDataPacket::decode, S2CTownHallDiplomacyDataPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SSettlementFacilityActionPacket.class, C2SSettlementFacilityActionPacket::encode, C2SSettlementFacilityActionPacket::decode, C2SSettlementFacilityActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2CSettlementFacilityPacket.class, S2CSettlementFacilityPacket::encode, S2CSettlementFacilityPacket::decode, S2CSettlementFacilityPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SBarracksActionPacket.class, C2SBarracksActionPacket::encode, C2SBarracksActionPacket::decode, C2SBarracksActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2COpenBarracksScreenPacket.class, S2COpenBarracksScreenPacket::encode, S2COpenBarracksScreenPacket::decode, S2COpenBarracksScreenPacket::handle);
		CHANNEL.registerMessage(nextId++, C2SCivilianWorkActionPacket.class, C2SCivilianWorkActionPacket::encode, C2SCivilianWorkActionPacket::decode, C2SCivilianWorkActionPacket::handle);
		CHANNEL.registerMessage(nextId++, S2COpenCivilianWorkScreenPacket.class, S2COpenCivilianWorkScreenPacket::encode, S2COpenCivilianWorkScreenPacket::decode, S2COpenCivilianWorkScreenPacket::handle);
	}
}
