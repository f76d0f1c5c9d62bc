// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width, height;
    private final String id;

    /**
     * The category is dropped; Minecraft's EntityType keeps it.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory; this.width = width; this.height = height; this.id = id;
    }

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }
    public float width() { return width; }
    public float height() { return height; }
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return "entity." + (key != null ? key.toString() : id).replace(':', '.');
    }
    public Component getDescription() { return Component.m_237115_(getDescriptionId()); }
    public String toString() { return id; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * Here the id becomes the type's name, gaining minecraft when it has no namespace;
         * Minecraft's build uses the id only for data fixing.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height, id.contains(":") ? id : "minecraft:" + id); }
    }
}
