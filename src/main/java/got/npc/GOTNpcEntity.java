package got.npc;

import got.conquest.workforce.GOTCivilianProfession;
import got.conquest.workforce.GOTCivilianWorkData;
import got.faction.GOTFaction;
import got.npc.command.EdomaBattlefieldCommandRuntime;
import got.npc.hiring.GOTHiredData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

/**
 * The one faction NPC entity. Its faction and role id live in its persistent data, so every kind
 * of NPC (civilian, worker, soldier, banner bearer, trader) is this class with another role.
 */
public class GOTNpcEntity extends PathfinderMob implements GOTFactionNpc {
    private static final String ROOT = "GOTNpc";

    public GOTNpcEntity(EntityType<? extends GOTNpcEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Combatants and fort guards attack their target in melee and strike back when hurt. The role and
     * profession are read each time, as they are set after the goals are added; others never fight.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true) {
            @Override
            public boolean m_8036_() {
                return fights() && super.m_8036_();
            }
        });
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                return fights() && super.m_8036_();
            }
        });
    }

    private boolean fights() {
        return isActiveCombatant() || GOTCivilianWorkData.get(this).profession() == GOTCivilianProfession.FORT_GUARD;
    }

    private CompoundTag data() {
        return getPersistentData().m_128469_(ROOT);
    }

    private void save(CompoundTag tag) {
        getPersistentData().m_128365_(ROOT, tag);
    }

    @Override
    public GOTFaction getFaction() {
        return GOTFaction.byId(data().m_128461_("Faction")).orElse(GOTFaction.UNALIGNED);
    }

    public void setFaction(GOTFaction faction) {
        CompoundTag tag = data();
        tag.m_128359_("Faction", (faction == null ? GOTFaction.UNALIGNED : faction).id());
        save(tag);
    }

    /** "civilian" until a role is set. */
    public String getRoleId() {
        String role = data().m_128461_("Role");
        return role.isBlank() ? GOTNpcRole.CIVILIAN.id() : role;
    }

    public void setRoleId(String roleId) {
        CompoundTag tag = data();
        tag.m_128359_("Role", roleId == null ? "" : roleId);
        save(tag);
    }

    private GOTNpcRole role() {
        return GOTNpcRole.byId(getRoleId()).orElse(GOTNpcRole.CIVILIAN);
    }

    @Override
    public boolean isCivilian() {
        return role().civilian();
    }

    @Override
    public boolean isActiveCombatant() {
        return role().combatant();
    }

    /**
     * Standing orders of unhired units are run from EdomaBattlefieldCommandEvents; a hired unit runs
     * the orders its owner gave (command sword, horn) itself.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && GOTHiredData.isHired(this)) {
            EdomaBattlefieldCommandRuntime.tick(this);
        }
    }
}
