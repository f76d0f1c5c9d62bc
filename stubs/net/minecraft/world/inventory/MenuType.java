// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

/** The kind of a menu; only the chest grids of one, two and three rows are named. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>(), f_39958_ = new MenuType<>(), f_39959_ = new MenuType<>();
}
