/*
 * Registers worn equipment in a second item register for the "got" namespace, kept apart from
 * GOTItems. GOTCreativeTabs lists its entries after those of GOTItems.
 */
package got;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTEquipment {
    public static final DeferredRegister<Item> EQUIPMENT = DeferredRegister.create(ForgeRegistries.ITEMS, "got");

    // The turban; a gold nugget ornaments it (GOTLegacySpecialRecipe).
    public static final RegistryObject<Item> ROBES_HELMET = EQUIPMENT.register("robes_helmet",
            () -> new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties()));

    private GOTEquipment() {}
}
