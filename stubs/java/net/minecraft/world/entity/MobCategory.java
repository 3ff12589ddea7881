// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory; see README.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC;

    /**
     * The game gives WATER_AMBIENT 64.
     */
    public int getDespawnDistance() { return 128; }

    public int getNoDespawnDistance() { return 32; }
}
