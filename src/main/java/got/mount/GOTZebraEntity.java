/*
 * Zebra mount whose constructor passes the type and level straight to GOTMountEntity and adds
 * nothing else.
 */
package got.mount;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;

public final class GOTZebraEntity extends GOTMountEntity {
    public GOTZebraEntity(
        EntityType<? extends Horse> type,
        Level level) {
        super(type, level);
    }
}
