// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileDeflection; see README.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    /**
     * Minecraft defines more deflections than this lone NONE.
     */
    ProjectileDeflection NONE = (projectile, entity, random) -> {
    };

    void deflect(Projectile projectile, Entity entity, RandomSource random);
}
