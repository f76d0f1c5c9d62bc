package got.conquest.military;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * The battle marker of a live troop or banner bearer, kept in the entity's persistent data so
 * that it survives a reload and the battle can track the entity again when it rejoins the level.
 */
public final class GOTBattleEntityData {
	private static final String ROOT = "GOTConquestBattle";

	private GOTBattleEntityData() {
	}

	public enum Kind {
		TROOP,
		BANNER
	}

	public record Marker(UUID battleId, GOTBattleState.Side side, Kind kind, String templateKey) {
	}

	/** Null for a null entity or one without a readable marker. */
	@Nullable
	public static Marker marker(@Nullable Entity entity) {
		if (entity == null || !entity.getPersistentData().m_128441_(ROOT)) {
			return null;
		}
		CompoundTag tag = entity.getPersistentData().m_128469_(ROOT);
		if (!tag.m_128403_("Battle")) {
			return null;
		}
		GOTBattleState.Side side = "DEFENDER".equals(tag.m_128461_("Side"))
				? GOTBattleState.Side.DEFENDER : GOTBattleState.Side.ATTACKER;
		Kind kind = "BANNER".equals(tag.m_128461_("Kind")) ? Kind.BANNER : Kind.TROOP;
		return new Marker(tag.m_128342_("Battle"), side, kind, tag.m_128461_("Template"));
	}

	public static void mark(Entity entity, UUID battleId, GOTBattleState.Side side, Kind kind, String templateKey) {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_("Battle", battleId);
		tag.m_128359_("Side", side.name());
		tag.m_128359_("Kind", kind.name());
		tag.m_128359_("Template", templateKey == null ? "" : templateKey);
		entity.getPersistentData().m_128365_(ROOT, tag);
	}
}
