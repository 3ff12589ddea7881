// Stand-in for Minecraft's net.minecraft.world.item.ArrowItem; see README.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/**
 * Arrow ammunition: bows and dispensers ask it for the arrow entity. Abstract here, as the stand-in
 * has no plain arrow entity; each arrow item builds its own.
 */
public abstract class ArrowItem extends Item implements ProjectileItem {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }

    /** weapon is the bow or crossbow that fires it, or null. */
    public abstract AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, ItemStack weapon);
}
