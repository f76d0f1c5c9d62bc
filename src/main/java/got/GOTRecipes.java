/*
 * Registers the mod's recipe serializers under the got namespace through a deferred register that
 * GOTMod attaches to the mod event bus. Three of them wrap a recipe constructor in
 * SimpleCraftingRecipeSerializer, so their matching and output come from code rather than from
 * recipe fields. The legacy recipe supplies its own serializer class.
 */
package got;

import got.crafting.GOTLegacyRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "got");

    public static final RegistryObject<RecipeSerializer<?>> BANNER_COPY = SERIALIZERS.register("banner_copy",
            () -> new SimpleCraftingRecipeSerializer<>(GOTBannerCopyRecipe::new));
    public static final RegistryObject<RecipeSerializer<?>> LEGACY_SPECIAL = SERIALIZERS.register("legacy_special",
            () -> new SimpleCraftingRecipeSerializer<>(GOTLegacySpecialRecipe::new));
    public static final RegistryObject<RecipeSerializer<?>> POUCH_COMBINE = SERIALIZERS.register("pouch_combine",
            () -> new SimpleCraftingRecipeSerializer<>(GOTPouchCombineRecipe::new));
    public static final RegistryObject<RecipeSerializer<?>> LEGACY_RECIPE = SERIALIZERS.register("legacy_recipe",
            GOTLegacyRecipe.Serializer::new);

    private GOTRecipes() {}
}
