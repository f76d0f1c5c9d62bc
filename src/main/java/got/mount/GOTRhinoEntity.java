/*
 * Declares a rhino mount that adds nothing to GOTMountEntity, so it behaves exactly like that
 * class.
 */
package got.mount;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;

/**
 * A rhino ridden like a horse.
 */
public class GOTRhinoEntity extends GOTMountEntity {
    public GOTRhinoEntity(
        EntityType<? extends Horse> type,
        Level level) {
        super(type, level);
    }
}
