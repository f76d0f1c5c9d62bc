/*
 * Registers the mod's entity types under the "got" namespace with one deferred register: two of
 * category MISC and three of category CREATURE. Each is built in a supplier from a constructor
 * reference, a category, a pair of size floats and an id string.
 */
package got;

import got.mount.GOTWoolyRhinoEntity;
import got.mount.GOTZebraEntity;
import got.npc.GOTNpcEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "got");

    /**
     * The string passed to m_20712_ repeats the registry name with its "got:" namespace for every
     * type here.
     */
    public static final RegistryObject<EntityType<GOTPebbleEntity>> PEBBLE_PROJECTILE = ENTITY_TYPES.register("pebble",
            () -> EntityType.Builder.<GOTPebbleEntity>m_20704_(GOTPebbleEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20712_("got:pebble"));
    public static final RegistryObject<EntityType<GOTLegacySpearEntity>> SPEAR = ENTITY_TYPES.register("spear",
            () -> EntityType.Builder.<GOTLegacySpearEntity>m_20704_(GOTLegacySpearEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_("got:spear"));
    public static final RegistryObject<EntityType<GOTZebraEntity>> ZEBRA = ENTITY_TYPES.register("zebra",
            () -> EntityType.Builder.<GOTZebraEntity>m_20704_(GOTZebraEntity::new, MobCategory.CREATURE).m_20699_(1.4f, 1.6f).m_20712_("got:zebra"));
    public static final RegistryObject<EntityType<GOTWoolyRhinoEntity>> WOOLY_RHINO = ENTITY_TYPES.register("wooly_rhino",
            () -> EntityType.Builder.<GOTWoolyRhinoEntity>m_20704_(GOTWoolyRhinoEntity::new, MobCategory.CREATURE).m_20699_(1.8f, 2.0f).m_20712_("got:wooly_rhino"));

    /**
     * Every NPC shares this one type and constructor, in the same CREATURE category as the two
     * mount types above.
     */
    public static final RegistryObject<EntityType<GOTNpcEntity>> NPC = ENTITY_TYPES.register("npc",
            () -> EntityType.Builder.<GOTNpcEntity>m_20704_(GOTNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f).m_20712_("got:npc"));

    private GOTEntities() {}
}
