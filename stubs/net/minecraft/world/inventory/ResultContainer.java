// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.crafting.Recipe;

/** The single output slot of a crafting grid, remembering the recipe that filled it. */
public class ResultContainer extends SimpleContainer {
    private Recipe<?> recipeUsed;

    public ResultContainer() { super(1); }
    public void m_6029_(Recipe<?> recipe) { recipeUsed = recipe; }
}
