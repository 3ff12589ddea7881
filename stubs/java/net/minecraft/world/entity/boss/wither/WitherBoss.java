// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss; see README.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

// Only named by the mod (mobs it leaves alone); no wither is spawned here.
public class WitherBoss extends Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }
}
