/*
 * Registers the mod's block entity types under the "got" namespace with a deferred register, tying
 * each type's constructor to the blocks it may sit on. Each builder lives in a supplier, so the
 * GOTBlocks entries are only read when the registry runs, after those blocks exist.
 */
package got;

import got.conquest.workforce.GOTWorksiteBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "got");

    public static final RegistryObject<BlockEntityType<GOTTownHallBlockEntity>> TOWN_HALL = BLOCK_ENTITIES.register("town_hall",
            () -> BlockEntityType.Builder.m_155273_(GOTTownHallBlockEntity::new, GOTBlocks.TOWN_HALL.get()).m_58966_(null));
    /**
     * One type serves every worksite block: each entry of GOTBlocks.WORKSITES is unwrapped into
     * the array of valid blocks. A worksite type added there gets this entity with no change here.
     */
    public static final RegistryObject<BlockEntityType<GOTWorksiteBlockEntity>> WORKSITE = BLOCK_ENTITIES.register("worksite",
            () -> BlockEntityType.Builder.m_155273_(GOTWorksiteBlockEntity::new,
                    GOTBlocks.WORKSITES.values().stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<GOTStorageBlockEntity>> STORAGE = BLOCK_ENTITIES.register("storage",
            () -> BlockEntityType.Builder.m_155273_(GOTStorageBlockEntity::new, GOTBlocks.STORAGE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<GOTLegacyDecorBlockEntity>> LEGACY_DECOR = BLOCK_ENTITIES.register("legacy_decor",
            () -> BlockEntityType.Builder.m_155273_(GOTLegacyDecorBlockEntity::new, GOTBlocks.RUG.get()).m_58966_(null));
    /**
     * GOTBannerBlockEntity's constructor reads this object, so banner entities can only be made
     * once this type is registered.
     */
    public static final RegistryObject<BlockEntityType<GOTBannerBlockEntity>> BANNER = BLOCK_ENTITIES.register("banner",
            () -> BlockEntityType.Builder.m_155273_(GOTBannerBlockEntity::new, GOTBlocks.BANNER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<PlacedDrinkVesselBlockEntity>> DRINK_VESSEL = BLOCK_ENTITIES.register("drink_vessel",
            () -> BlockEntityType.Builder.m_155273_(PlacedDrinkVesselBlockEntity::new, GOTBlocks.DRINK_VESSEL.get()).m_58966_(null));

    private GOTBlockEntities() {}
}
