package got.mount;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;

/**
 * A rideable mount: a horse in all but its look.
 */
public class GOTMountEntity extends Horse {
    public GOTMountEntity(
        EntityType<? extends Horse> type,
        Level level) {
        super(type, level);
    }
}
