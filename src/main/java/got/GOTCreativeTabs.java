/*
 * Registers a single creative tab titled "GOT", with the command sword as its icon, listing every
 * entry of the ITEMS register and then of the EQUIPMENT register.
 */
package got;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class GOTCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "got");

    /** Every item of the mod, in the order GOTItems and then GOTEquipment register them. */
    public static final RegistryObject<CreativeModeTab> GOT = TABS.register("got", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237113_("GOT"))
            .m_257737_(() -> new ItemStack(GOTItems.COMMAND_SWORD.get()))
            .m_257501_((parameters, output) -> {
                // Entries come in registration order. GOTItems' static block runs after its field
                // initializers, so the id-only items, banners and block items follow the named
                // fields.
                GOTItems.ITEMS.getEntries().forEach(item -> output.m_246326_(item.get()));
                GOTEquipment.EQUIPMENT.getEntries().forEach(item -> output.m_246326_(item.get()));
            })
            .m_257652_());

    private GOTCreativeTabs() {}
}
