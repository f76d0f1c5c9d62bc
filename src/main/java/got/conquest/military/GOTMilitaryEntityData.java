/*
 * Stores a hired soldier's unit template as a compound under one persistent-data key and reads it
 * back. template returns null for a null entity or when that key holds no compound (type 10).
 * Otherwise it returns whatever GOTMilitaryUnitTemplate.load yields.
 */
package got.conquest.military;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** The unit template of a hired soldier, kept in the entity's persistent data. */
public final class GOTMilitaryEntityData {
    private static final String TEMPLATE_KEY = "GOTMilitaryTemplate";

    private GOTMilitaryEntityData() {
    }

    @Nullable
    public static GOTMilitaryUnitTemplate template(Entity entity) {
        if (entity == null || !entity.getPersistentData().m_128425_(TEMPLATE_KEY, 10)) {
            return null;
        }
        return GOTMilitaryUnitTemplate.load(entity.getPersistentData().m_128469_(TEMPLATE_KEY));
    }

    public static void setTemplate(Entity entity, GOTMilitaryUnitTemplate template) {
        // Replaces any template already stored on the entity.
        entity.getPersistentData().m_128365_(TEMPLATE_KEY, template.save());
    }
}
