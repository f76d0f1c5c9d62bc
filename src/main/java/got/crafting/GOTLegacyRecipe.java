/*
 * Recipe type that reads a crafting JSON with extra fields and builds a vanilla shaped or
 * shapeless recipe from it, which handles grid matching, size and ingredients. On top of that it
 * adds a faction gate, a result NBT override and drink vessel rules. Grids are tied to a faction
 * string through bind, kept in a weak map keyed by container. matches then refuses a faction
 * recipe for a grid bound to another faction or to none. applyFactionResult picks the matching
 * faction-only recipe with the lowest id and writes its result into slot 0. The Serializer sends
 * the unaltered JSON and rebuilds the recipe by parsing it again.
 */
package got.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import got.GOTDrinkItem;
import got.GOTDrinkVessel;
import got.GOTRecipes;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class GOTLegacyRecipe extends CustomRecipe {
	/**
	 * Weak keys let a grid's binding disappear once the container is no longer referenced
	 * elsewhere; the synchronized wrapper guards concurrent put and get.
	 */
	private static final Map<Container, String> TABLES = Collections.synchronizedMap(new WeakHashMap<>());
	private final CraftingRecipe delegate;
	/**
	 * An unaltered copy, so the Serializer can resend the exact JSON; delegate is built from a
	 * separate copy with the result's nbt field removed.
	 */
	private final JsonObject source;
	/**
	 * "*" means any faction, and it is the value used when the JSON has no faction field.
	 */
	private final String faction;
	private final ItemStack result;
	private final String vessel;
	private final String baseDrink;

	/**
	 * kind defaults to shaped, and any other value gives a shapeless recipe. The nbt string is
	 * removed from the result before the vanilla serializer parses it. It is then parsed with
	 * TagParser and applied to a copy of the delegate's result, and bad NBT raises
	 * IllegalArgumentException naming the recipe id. A non-empty vessel is set last, on top of
	 * that NBT.
	 */
	private GOTLegacyRecipe(ResourceLocation id, JsonObject json) {
		super(id, CraftingBookCategory.MISC);
		source = json.deepCopy();
		faction = GsonHelper.m_13851_(json, "faction", "*");
		boolean shaped = GsonHelper.m_13851_(json, "kind", "shaped").equals("shaped");
		JsonObject vanilla = json.deepCopy();
		vanilla.addProperty("type", shaped ? "minecraft:crafting_shaped" : "minecraft:crafting_shapeless");
		JsonObject out = vanilla.getAsJsonObject("result");
		String nbt = GsonHelper.m_13851_(out, "nbt", "");
		out.remove("nbt");
		delegate = shaped ? new ShapedRecipe.Serializer().m_6729_(id, vanilla) : new ShapelessRecipe.Serializer().m_6729_(id, vanilla);
		result = delegate.m_8043_(RegistryAccess.f_243945_).m_41777_();
		if (!nbt.isEmpty()) {
			try {
				result.m_41751_(TagParser.m_129359_(nbt));
			} catch (CommandSyntaxException ex) {
				throw new IllegalArgumentException("Invalid legacy recipe NBT: " + id, ex);
			}
		}
		vessel = GsonHelper.m_13851_(json, "vessel", "");
		baseDrink = GsonHelper.m_13851_(json, "base_drink", "");
		if (!vessel.isEmpty()) {
			GOTDrinkItem.setVessel(result, GOTDrinkVessel.byName(vessel));
		}
	}

	public static void bind(Container grid, String faction) {
		TABLES.put(grid, faction);
	}

	public boolean factionOnly() {
		return !faction.equals("*");
	}

	public boolean matches(CraftingContainer grid, Level level) {
		// A faction recipe also fails for a grid never passed to bind, because the lookup then
		// yields null.
		if (!faction.equals("*") && !faction.equals(TABLES.get(grid))) {
			return false;
		}
		if (!delegate.m_5818_(grid, level)) {
			return false;
		}
		// With base_drink set, each grid slot whose item registry id equals it must carry this
		// recipe's vessel. For base_drink "a:b" and vessel "x", an a:b drink in any other vessel
		// makes the match fail.
		if (!baseDrink.isEmpty()) {
			for (int i = 0; i < grid.m_6643_(); i++) {
				ItemStack in = grid.m_8020_(i);
				ResourceLocation id = ForgeRegistries.ITEMS.getKey(in.m_41720_());
				if (id != null && id.toString().equals(baseDrink) && !GOTDrinkItem.getVessel(in).serializedName().equals(vessel)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns a fresh copy so callers can change it without altering the stored result.
	 */
	public ItemStack assemble(CraftingContainer grid, RegistryAccess registries) {
		return result.m_41777_();
	}

	@Override
	public ItemStack m_8043_(RegistryAccess registries) {
		return result.m_41777_();
	}

	@Override
	public boolean m_8004_(int width, int height) {
		return delegate.m_8004_(width, height);
	}

	public NonNullList<ItemStack> getRemainingItems(CraftingContainer grid) {
		return delegate.m_7457_(grid);
	}

	@Override
	public NonNullList<Ingredient> m_7527_() {
		return delegate.m_7527_();
	}

	@Override
	public boolean m_5598_() {
		return false;
	}

	@Override
	public RecipeSerializer<?> m_7707_() {
		return GOTRecipes.LEGACY_RECIPE.get();
	}

	/**
	 * Acts only on CraftingContainer grids. It keeps the faction-only legacy recipes that match
	 * and sorts them by id string, so the same one wins each time several match. The winner's
	 * assembled stack goes into result slot 0 and, for a ResultContainer, the recipe is passed to
	 * m_6029_. When nothing matches it returns false and leaves result unchanged.
	 */
	public static boolean applyFactionResult(Container grid, Container result, Level level) {
		if (grid instanceof CraftingContainer crafting) {
			Optional<CraftingRecipe> match = level.m_7465_().m_44013_(RecipeType.f_44107_).stream()
					.filter(r -> r instanceof GOTLegacyRecipe legacy && legacy.factionOnly()).filter(r -> r.m_5818_(crafting, level))
					.sorted(Comparator.comparing(r -> r.m_6423_().toString())).findFirst();
			if (match.isEmpty()) {
				return false;
			}
			result.m_6836_(0, match.get().m_5874_(crafting, level.m_9598_()));
			if (result instanceof ResultContainer out) {
				out.m_6029_(match.get());
			}
			return true;
		}
		return false;
	}

	/**
	 * These Container overloads cast to CraftingContainer, so any other container type throws
	 * ClassCastException.
	 */
	@Override
	public NonNullList m_7457_(Container container) {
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

	public static final class Serializer implements RecipeSerializer<GOTLegacyRecipe> {
		@Override
		public GOTLegacyRecipe m_6729_(ResourceLocation id, JsonObject json) {
			return new GOTLegacyRecipe(id, json);
		}

		@Override
		public GOTLegacyRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
			// Reads the string that m_6178_ writes, under the same 32767 limit, and builds the
			// recipe just as from a data file.
			return m_6729_(id, JsonParser.parseString(buffer.m_130136_(32767)).getAsJsonObject());
		}

		@Override
		public void m_6178_(FriendlyByteBuf buffer, GOTLegacyRecipe recipe) {
			buffer.m_130072_(recipe.source.toString(), 32767);
		}
	}
}
