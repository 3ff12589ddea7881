// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource; see README.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

// What hurt an entity: the damage type, the direct entity (an arrow) and the causing one (its
// shooter).
public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity, causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public boolean is(ResourceKey<DamageType> key) { return type == key; }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    public String getMsgId() { return type.location().getPath(); }

    // The game's bypasses_invulnerability tag: falling out of the world and /kill.
    public boolean bypassesInvulnerability() {
        return is(DamageTypes.FELL_OUT_OF_WORLD) || is(DamageTypes.GENERIC_KILL);
    }

    public boolean bypassesCooldown() { return bypassesInvulnerability(); }

    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.getAbilities().instabuild; }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
