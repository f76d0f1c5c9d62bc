/*
 * A block tied to one GOTFaction. Using it opens a crafting menu titled "Crafting" when
 * level.f_46443_ is false. The menu subclass binds the container behind its grid slots to the
 * faction's id through GOTLegacyRecipe. After each grid change, it passes the grid, the result
 * slot's container and the level to GOTLegacyRecipe.applyFactionResult.
 */
package got.crafting;

import got.faction.GOTFaction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A crafting table of one faction: its grid is bound to that faction, so the faction's legacy recipes craft there. */
public final class GOTFactionCraftingTableBlock extends Block {
	/**
	 * Its id binds every menu this block opens.
	 */
	private final GOTFaction faction;

	public GOTFactionCraftingTableBlock(GOTFaction faction, BlockBehaviour.Properties properties) {
		super(properties);
		this.faction = faction;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// The menu opens only where level.f_46443_ is false, and the return value passes that same
		// flag to InteractionResult.m_19078_.
		if (!level.f_46443_) {
			player.m_5893_(new SimpleMenuProvider((id, inventory, user) -> new Menu(id, inventory, ContainerLevelAccess.m_39289_(level, pos), this),
					Component.m_237113_("Crafting")));
		}
		return InteractionResult.m_19078_(level.f_46443_);
	}

	private static final class Menu extends CraftingMenu {
		private final ContainerLevelAccess access;
		private final GOTFactionCraftingTableBlock table;

		Menu(int id, Inventory inventory, ContainerLevelAccess access, GOTFactionCraftingTableBlock table) {
			super(id, inventory, access);
			// Kept for both the grid-change hook and the validity check below.
			this.access = access;
			this.table = table;
			// Slot 0 is the result and slots 1 to 9 are the grid.
			GOTLegacyRecipe.bind(this.m_38853_(1).f_40218_, table.faction.id());
		}

		@Override
		public void m_6199_(Container grid) {
			super.m_6199_(grid);
			// The parent handles the change first; the faction pass then runs with the level and
			// position the access supplies.
			this.access.m_39292_((level, pos) -> GOTLegacyRecipe.applyFactionResult(grid, this.m_38853_(0).f_40218_, level));
		}

		@Override
		public boolean m_6875_(Player player) {
			// The parent's static check receives the access, the player and this faction's table
			// block.
			return m_38889_(this.access, player, this.table);
		}
	}
}
