// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data saved with a level under a name; written only while dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** save: writes the data into tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);
    /** setDirty. */
    public void m_77762_() { dirty = true; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    /** isDirty. */
    public boolean m_77764_() { return dirty; }
}
