/*
 * Makes arrow ammunition spawn EchoArrowEntity in place of a plain arrow, through createArrow when
 * a bow or crossbow fires it and through asProjectile when a dispenser launches it.
 */
package com.pridedex.lidarvision;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Arrow ammunition whose arrows, shot or dispensed, are echo arrows. */
public final class EchoArrowItem extends ArrowItem {
    public EchoArrowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // The arrow gets a new one-item stack copied from the ammunition. The weapon may be null.
        return new EchoArrowEntity(level, shooter, ammo.copyWithCount(1), weapon);
    }

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack stack, Direction direction) {
        return new EchoArrowEntity(level, position.x(), position.y(), position.z(), stack.copyWithCount(1));
    }
}
