/*
 * Adds one pool to the ancient city chest and ice-box loot tables as they load, giving one
 * advanced LIDAR scanner with a 15% chance per table roll.
 */
package com.pridedex.lidarvision;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public final class LidarAncientCityLoot {
    static final String POOL_NAME = "lidarvision:advanced_lidar";
    private static final ResourceLocation ANCIENT_CITY = ResourceLocation
            .withDefaultNamespace("chests/ancient_city");
    private static final ResourceLocation ICE_BOX = ResourceLocation
            .withDefaultNamespace("chests/ancient_city_ice_box");

    private LidarAncientCityLoot() {
    }

    static void onLoad(LootTableLoadEvent event) {
        // Returns early for any other table, and also when the named pool already exists, so the
        // pool is never added twice.
        if (!event.getName().equals(ANCIENT_CITY)
                && !event.getName().equals(ICE_BOX)
                || event.getTable().getPool(POOL_NAME) != null) {
            return;
        }
        event.getTable().addPool(LootPool.lootPool()
                .name(POOL_NAME)
                .setRolls(ConstantValue.exactly(1))
                .when(LootItemRandomChanceCondition.randomChance(0.15F))
                .add(LootItem.lootTableItem(
                        LidarVision.LIDAR_SCANNER_ADVANCED.get()))
                .build());
    }
}
