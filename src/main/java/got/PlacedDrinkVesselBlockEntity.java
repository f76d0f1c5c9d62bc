/*
 * Block entity holding one drink stack for a placed vessel, where an empty stack means unfilled.
 * The drink is saved to NBT under Drink only when one is present.
 */
package got;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PlacedDrinkVesselBlockEntity extends BlockEntity {
    private ItemStack drink = ItemStack.f_41583_;

    public PlacedDrinkVesselBlockEntity(BlockPos pos, BlockState state) {
        super(GOTBlockEntities.DRINK_VESSEL.get(), pos, state);
    }

    public boolean isFilled() {
        return !this.drink.m_41619_();
    }

    public ItemStack getDrink() {
        // Returns the held stack itself, so changes made by the caller act on the stored drink.
        return this.drink;
    }

    public void setDrink(ItemStack drink) {
        this.drink = drink;
        // Marks the block entity changed so the new drink is saved with the chunk.
        this.m_6596_();
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!this.drink.m_41619_()) {
            tag.m_128365_("Drink", this.drink.m_41739_(new CompoundTag()));
        }
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Drink tag resets the field to empty, so loading data saved from an empty
        // vessel clears any previous drink.
        this.drink = tag.m_128441_("Drink") ? ItemStack.m_41712_(tag.m_128469_("Drink")) : ItemStack.f_41583_;
    }
}
