/*
 * Checks five monster types' model layers as the lidar sees them. Each mob is created on the
 * client level and has its faces captured from its renderer, and a vertical ray finds its top. The
 * face count must be six per cube, and the top must match the type's height within 0.1.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MonsterModelTest extends WorldTest {
    @Test
    void theFiveMonsterLayersBakeAndRenderIntoQuadsAsTallAsTheirMobs() {
        // Cubes in each type's layer, for example 10 for the Snidder, giving 60 faces.
        Map<EntityType<?>, Integer> cubes = Map.of(PhantomContent.PHANTOM.get(), 6, SnidderContent.SNIDDER.get(), 10,
                BodilessContent.BODILESS.get(), 6, EchoEaterContent.ECHO_EATER.get(), 9, EchoMimicContent.ECHO_MIMIC.get(), 9);
        cubes.forEach((type, count) -> {
            LivingEntity mob = (LivingEntity) type.create(host.mc.level);
            mob.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 0.0F);
            // The lidar takes a mob's faces from its renderer: six per cube of its layer.
            LidarMobSurface surface = LidarMobSurface.capture(host.mc, mob);
            assertEquals(6 * count, surface.faceCount(), type.toString());
            // The ray runs from four blocks above the feet to one below them. The hit's height
            // above the feet is compared with the type's height.
            Vec3 top = surface.hit(mob.position(), mob.position().add(0, 4, 0), mob.position().add(0, -1, 0));
            assertEquals(type.getDimensions().height(), top.y - mob.getY(), 0.1, type.toString());
        });
    }
}
