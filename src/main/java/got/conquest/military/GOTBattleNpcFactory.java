package got.conquest.military;

import got.GOTEntities;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Spawns the live units of a battle as faction NPCs. Role ids arrive as "<faction>_<role>"
 * ("north_soldier", "north_banner_bearer"); the NPC keeps the plain role.
 */
public final class GOTBattleNpcFactory {
	private GOTBattleNpcFactory() {
	}

	/** The banner bearer is named after its army and cannot be hurt until its battle is lost. */
	@Nullable
	public static Entity spawnBanner(ServerLevel level, GOTMilitaryUnitTemplate template, String roleId, BlockPos pos,
			String tag, String armyName) {
		GOTNpcEntity npc = create(level, template, roleId, pos, tag);
		if (npc == null) {
			return null;
		}
		npc.m_6593_(Component.m_237113_(armyName == null || armyName.isBlank() ? "Banner Bearer" : armyName));
		npc.m_20331_(true);
		return level.m_7967_(npc) ? npc : null;
	}

	@Nullable
	public static Entity spawnTroop(ServerLevel level, GOTMilitaryUnitTemplate template, String roleId, BlockPos pos,
			String tag) {
		GOTNpcEntity npc = create(level, template, roleId, pos, tag);
		return npc != null && level.m_7967_(npc) ? npc : null;
	}

	@Nullable
	private static GOTNpcEntity create(ServerLevel level, GOTMilitaryUnitTemplate template, String roleId, BlockPos pos,
			String tag) {
		if (level == null || template == null || pos == null) {
			return null;
		}
		GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
		if (npc == null) {
			return null;
		}
		String prefix = template.factionId() + "_";
		String role = roleId == null || roleId.isBlank() ? template.roleId() : roleId;
		npc.setFaction(GOTFaction.byId(template.factionId()).orElse(GOTFaction.UNALIGNED));
		npc.setRoleId(role.startsWith(prefix) ? role.substring(prefix.length()) : role);
		npc.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
		if (tag != null && !tag.isBlank()) {
			npc.m_20049_(tag);
		}
		return npc;
	}
}
