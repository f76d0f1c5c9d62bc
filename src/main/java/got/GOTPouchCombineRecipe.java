/*
 * A crafting recipe that merges two or more pouches into one larger pouch. build checks the grid,
 * picks the output size and copies every stored stack across. It returns null to mean no match,
 * which matches turns into false and assemble turns into an empty stack. When the first pouch has
 * a custom colour, that colour is copied to the result.
 */
package got;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class GOTPouchCombineRecipe extends CustomRecipe {

	public GOTPouchCombineRecipe(ResourceLocation id, CraftingBookCategory cat) {
		super(id, cat);
	}

	public boolean matches(CraftingContainer c, Level l) {
		// build is run again for matches and for assemble, so both see the same result for the
		// same grid.
		return build(c) != null;
	}

	public ItemStack assemble(CraftingContainer c, RegistryAccess a) {
		ItemStack s = build(c);
		return s == null ? ItemStack.f_41583_ : s;
	}

	@Nullable
	private static ItemStack build(CraftingContainer c) {
		List<ItemStack> pouches = new ArrayList<>();
		int capacity = 0;
		for (int i = 0; i < c.m_6643_(); i++) {
			ItemStack s = c.m_8020_(i);
			if (s.m_41619_()) {
				continue;
			}
			if (!(s.m_41720_() instanceof GOTPouchItem p)) {
				return null;
			}
			pouches.add(s);
			capacity += p.capacity();
		}
		// Every non-empty slot must be a pouch, and at least two are needed. For example, 9 + 9 =
		// 18 gives a medium pouch, while 18 + 18 = 36 is rejected for going over 27.
		if (pouches.size() < 2 || capacity > 27) {
			return null;
		}
		ItemStack out = new ItemStack(capacity <= 9 ? GOTItems.POUCH_SMALL.get()
				: capacity <= 18 ? GOTItems.POUCH_MEDIUM.get() : GOTItems.POUCH_LARGE.get());
		int outCap = ((GOTPouchItem) out.m_41720_()).capacity();
		SimpleContainer dst = new SimpleContainer(outCap);
		int at = 0;
		for (ItemStack pouch : pouches) {
			GOTPouchItem pi = (GOTPouchItem) pouch.m_41720_();
			SimpleContainer src = GOTPouchItem.load(pouch, pi.capacity());
			for (int j = 0; j < src.m_6643_(); j++) {
				if (src.m_8020_(j).m_41619_()) {
					continue;
				}
				// The items are packed into the next free slots in pouch order and then slot
				// order, so empty source slots are dropped. If there is no free slot left, the
				// whole craft is rejected instead of losing items.
				while (at < outCap && !dst.m_8020_(at).m_41619_()) {
					at++;
				}
				if (at >= outCap) {
					return null;
				}
				dst.m_6836_(at++, src.m_8020_(j).m_41777_());
			}
		}
		GOTPouchItem.save(out, dst);
		// The colour comes only from the pouch in the first grid position, and only when it has a
		// custom colour.
		if (pouches.get(0).m_41720_() instanceof DyeableLeatherItem d && d.m_41113_(pouches.get(0))) {
			((DyeableLeatherItem) out.m_41720_()).m_41115_(out, d.m_41121_(pouches.get(0)));
		}
		return out;
	}

	@Override
	public boolean m_8004_(int w, int h) {
		return w * h >= 2;
	}

	@Override
	public RecipeSerializer<?> m_7707_() {
		return GOTRecipes.POUCH_COMBINE.get();
	}

	@Override
	public ItemStack m_5874_(Container container, RegistryAccess access) {
		return assemble((CraftingContainer) container, access);
	}

	@Override
	public boolean m_5818_(Container container, Level level) {
		return matches((CraftingContainer) container, level);
	}
}
