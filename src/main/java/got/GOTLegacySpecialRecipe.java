/*
 * A single custom crafting recipe that covers several special combinations. It tries each one in a
 * fixed order on the non-empty grid items: the starter guide book, treasure-pile merging and
 * splitting, poisoning a drink, adding a feather to a hat, an ornament for a turban, and finally
 * dyeing pipes, feathers or leather. build is the one place where a result is decided. matches
 * reports true only when build gives a non-empty stack, and assemble returns that same stack, so
 * the two always agree. Poison bottles leave an empty bottle in their slot.
 */
package got;

import got.guide.GOTStarterGuide;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class GOTLegacySpecialRecipe extends CustomRecipe {

	public GOTLegacySpecialRecipe(ResourceLocation id, CraftingBookCategory category) {
		super(id, category);
	}

	private static String id(ItemStack s) {
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(s.m_41720_());
		return key == null ? "" : key.toString();
	}

	private static ItemStack result(String id, int count) {
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
		return item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
	}

	/**
	 * Reads the pile height from the BlockStateTag layers string and clamps it to 1 to 8. A stack
	 * without a tag, or with a missing or non-numeric value, counts as 1.
	 */
	private static int layers(ItemStack s) {
		if (s.m_41783_() == null) return 1;
		String value = s.m_41783_().m_128469_("BlockStateTag").m_128461_("layers");
		try {
			return Math.max(1, Math.min(8, Integer.parseInt(value)));
		} catch (NumberFormatException ex) {
			return 1;
		}
	}

	private static ItemStack build(CraftingContainer c) {
		List<ItemStack> inputs = new ArrayList<>();
		for (int i = 0; i < c.m_6643_(); i++) {
			if (!c.m_8020_(i).m_41619_()) inputs.add(c.m_8020_(i));
		}
		if (inputs.isEmpty()) return ItemStack.f_41583_;

		if (inputs.size() == 1 && inputs.get(0).m_150930_(Items.f_42517_)) {
			return GOTStarterGuide.createBook();
		}

		// Treasure handling applies only when the first input is one of the four treasure ids and
		// every input has that same id. Layers are counted per slot, not per stack count.
		String first = id(inputs.get(0));
		if (Set.of("got:treasure_copper", "got:treasure_gold", "got:treasure_silver", "got:treasure_valyrian").contains(first)
				&& inputs.stream().allMatch(s -> id(s).equals(first))) {
			int total = inputs.stream().mapToInt(GOTLegacySpecialRecipe::layers).sum();
			// With one input, a full 8-layer pile becomes 4 ingots. A 2 to 7 layer pile splits
			// into that many single-layer piles, and a single layer gives nothing.
			if (inputs.size() == 1) {
				if (total == 8) {
					String ingotId;
					switch (first) {
					case "got:treasure_copper" -> ingotId = "minecraft:copper_ingot";
					case "got:treasure_gold" -> ingotId = "minecraft:gold_ingot";
					case "got:treasure_silver" -> ingotId = "got:silver_ingot";
					default -> ingotId = "got:valyrian_steel_ingot";
					}
					return result(ingotId, 4);
				}
				return total > 1 ? result(first, total) : ItemStack.f_41583_;
			}
			// Several piles merge into one pile whose layers value is the sum, for example 3 + 2
			// gives a 5-layer pile. A sum above 8 is rejected.
			if (total > 8) return ItemStack.f_41583_;
			ItemStack out = result(first, 1);
			out.m_41698_("BlockStateTag").m_128359_("layers", Integer.toString(total));
			return out;
		}

		// The two-item checks run in order and the first match wins. Each one refuses an item that
		// already carries its tag, so a drink cannot be poisoned twice and a hat cannot get a
		// second feather.
		if (inputs.size() == 2) {
			ItemStack drink = inputs.stream().filter(s -> s.m_41720_() instanceof GOTDrinkItem).findFirst().orElse(ItemStack.f_41583_);
			ItemStack poison = inputs.stream().filter(s -> s.m_150930_(GOTItems.BOTTLE_POISON.get())).findFirst().orElse(ItemStack.f_41583_);
			if (!drink.m_41619_() && !poison.m_41619_() && (drink.m_41783_() == null || !drink.m_41783_().m_128471_("GOTDrinkPoisoned"))) {
				ItemStack out = drink.m_255036_(1);
				out.m_41784_().m_128379_("GOTDrinkPoisoned", true);
				return out;
			}

			ItemStack hat = inputs.stream().filter(s -> s.m_150930_(GOTItems.LEATHER_HAT.get())).findFirst().orElse(ItemStack.f_41583_);
			ItemStack feather = inputs.stream().filter(s -> s.m_150930_(Items.f_42402_) || s.m_150930_(GOTItems.FEATHER_DYED.get())).findFirst().orElse(ItemStack.f_41583_);
			if (!hat.m_41619_() && !feather.m_41619_() && (hat.m_41783_() == null || !hat.m_41783_().m_128441_("FeatherColor"))) {
				ItemStack out = hat.m_255036_(1);
				// A plain feather has no FeatherColor tag, so it gives the default 0xFFFFFF. A
				// dyed feather passes its stored colour on.
				out.m_41784_().m_128405_("FeatherColor", feather.m_41783_() != null && feather.m_41783_().m_128441_("FeatherColor") ? feather.m_41783_().m_128451_("FeatherColor") : 0xFFFFFF);
				return out;
			}

			ItemStack turban = inputs.stream().filter(s -> s.m_150930_(GOTEquipment.ROBES_HELMET.get())).findFirst().orElse(ItemStack.f_41583_);
			if (!turban.m_41619_() && inputs.stream().anyMatch(s -> s.m_150930_(Items.f_42587_)) && (turban.m_41783_() == null || !turban.m_41783_().m_128471_("TurbanOrnament"))) {
				ItemStack out = turban.m_255036_(1);
				out.m_41784_().m_128379_("TurbanOrnament", true);
				return out;
			}
		}

		// The dye path needs exactly one base item, plus only dyes or valyrian nuggets. Any other
		// item, or a second base, rejects the grid. A base with neither a dye nor a nugget is also
		// rejected.
		ItemStack base = ItemStack.f_41583_;
		List<DyeItem> dyes = new ArrayList<>();
		boolean valyrian = false;
		for (ItemStack s : inputs) {
			if (s.m_41720_() instanceof DyeItem dye) {
				dyes.add(dye);
			} else if (s.m_150930_(GOTItems.VALYRIAN_STEEL_NUGGET.get())) {
				valyrian = true;
			} else if (base.m_41619_()) {
				if (s.m_150930_(GOTItems.PIPE.get()) || s.m_150930_(Items.f_42402_) || s.m_150930_(GOTItems.FEATHER_DYED.get()) || s.m_41720_() instanceof DyeableLeatherItem) {
					base = s;
				} else {
					return ItemStack.f_41583_;
				}
			} else {
				return ItemStack.f_41583_;
			}
		}
		if (base.m_41619_() || (dyes.isEmpty() && !valyrian)) return ItemStack.f_41583_;

		ItemStack out = base.m_255036_(1);
		if (base.m_150930_(GOTItems.PIPE.get())) {
			// For a pipe, a nugget takes precedence over dyes. Otherwise the last dye in grid
			// order sets SmokeColour, and earlier dyes are ignored.
			out.m_41784_().m_128405_("SmokeColour", valyrian ? 0x10 : dyes.get(dyes.size() - 1).m_41089_().m_41060_());
			return out;
		}
		// Nuggets only colour pipes, so any other base that has a nugget gives nothing.
		if (valyrian) return ItemStack.f_41583_;
		if (base.m_41720_() instanceof DyeableLeatherItem) return DyeableLeatherItem.m_41118_(out, dyes);
		// A plain feather is swapped for a new dyed-feather stack, so the base's tags are not
		// carried over. A dyed feather keeps its copied tags.
		if (base.m_150930_(Items.f_42402_)) out = new ItemStack(GOTItems.FEATHER_DYED.get());

		// Colours are averaged like vanilla leather dyeing. Example: an existing 0xFF0000 feather
		// plus a dye whose diffuse colour is (0, 0, 1) sums to red 255, blue 255, brightness 510,
		// count 2. That averages to 127 and 127, then scales by 255 / 127 back to 255 each, giving
		// 0xFF00FF.
		int red = 0;
		int green = 0;
		int blue = 0;
		int brightness = 0;
		int count = 0;
		if (base.m_41783_() != null && base.m_41783_().m_128441_("FeatherColor")) {
			int color = base.m_41783_().m_128451_("FeatherColor");
			red = color >> 16 & 255;
			green = color >> 8 & 255;
			blue = color & 255;
			brightness = Math.max(red, Math.max(green, blue));
			count++;
		}
		for (DyeItem dye : dyes) {
			float[] rgb = dye.m_41089_().m_41068_();
			int r = (int) (rgb[0] * 255f);
			int g = (int) (rgb[1] * 255f);
			int b = (int) (rgb[2] * 255f);
			red += r;
			green += g;
			blue += b;
			brightness += Math.max(r, Math.max(g, b));
			count++;
		}
		// count is at least 1 here, because this point is reached only when the dye list is
		// non-empty.
		red /= count;
		green /= count;
		blue /= count;
		float max = Math.max(red, Math.max(green, blue));
		float average = brightness / (float) count;
		if (max > 0f) {
			red = (int) (red * average / max);
			green = (int) (green * average / max);
			blue = (int) (blue * average / max);
		}
		out.m_41784_().m_128405_("FeatherColor", red << 16 | green << 8 | blue);
		return out;
	}

	public boolean matches(CraftingContainer c, Level l) {
		return !build(c).m_41619_();
	}

	public ItemStack assemble(CraftingContainer c, RegistryAccess r) {
		return build(c);
	}

	/**
	 * At least two cells are required even for the single-item cases, because the grid still has
	 * to hold the input.
	 */
	@Override
	public boolean m_8004_(int w, int h) {
		return w * h >= 2;
	}

	@Override
	public RecipeSerializer<?> m_7707_() {
		return GOTRecipes.LEGACY_SPECIAL.get();
	}

	/**
	 * Each slot gets its item's crafting remainder. A poison bottle slot is then set to an empty
	 * bottle no matter what remainder it reported.
	 */
	public NonNullList<ItemStack> getRemainingItems(CraftingContainer c) {
		NonNullList<ItemStack> remains = NonNullList.m_122780_(c.m_6643_(), ItemStack.f_41583_);
		for (int i = 0; i < c.m_6643_(); i++) {
			ItemStack stack = c.m_8020_(i);
			Item remainder = stack.m_41720_().m_41469_();
			if (remainder != null) remains.set(i, new ItemStack(remainder));
			if (stack.m_150930_(GOTItems.BOTTLE_POISON.get())) remains.set(i, new ItemStack(Items.f_42590_));
		}
		return remains;
	}

	@Override
	public NonNullList<ItemStack> m_7457_(Container container) {
		return getRemainingItems((CraftingContainer) container);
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
