// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources; see README.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// Makes the damage sources of one level (Level.damageSources()).
public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource genericKill = new DamageSource(DamageTypes.GENERIC_KILL);
    private final DamageSource fall = new DamageSource(DamageTypes.FALL);
    private final DamageSource fellOutOfWorld = new DamageSource(DamageTypes.FELL_OUT_OF_WORLD);
    private final DamageSource lightningBolt = new DamageSource(DamageTypes.LIGHTNING_BOLT);
    private final DamageSource sweetBerryBush = new DamageSource(DamageTypes.SWEET_BERRY_BUSH);

    /**
     * The registry access goes unused; the game's DamageSources takes each damage type from the
     * registry it is given.
     */
    public DamageSources(RegistryAccess registryAccess) {
    }

    public DamageSource generic() { return generic; }

    public DamageSource genericKill() { return genericKill; }

    public DamageSource fall() { return fall; }

    public DamageSource fellOutOfWorld() { return fellOutOfWorld; }

    public DamageSource lightningBolt() { return lightningBolt; }

    public DamageSource sweetBerryBush() { return sweetBerryBush; }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource(DamageTypes.ARROW, arrow, owner); }
}
