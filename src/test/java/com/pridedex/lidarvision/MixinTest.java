package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * The mixins are applied by the agent and change Minecraft's own classes as the mod means them to (the keys that
 * Minecraft.handleKeybinds polls through MinecraftKeysMixin: ScannerTest; glow lichen's sculk-vein sound: ThemeTest).
 */
class MixinTest extends WorldTest {
    @Test
    void inventoryMenuHasTheEquipmentSlot() {
        for (InventoryMenu menu : List.of(player().inventoryMenu, local().inventoryMenu)) {
            Slot slot = menu.getSlot(LidarEquipmentSlot.MENU_INDEX);
            assertInstanceOf(LidarEquipmentSlot.class, slot.container);
            assertTrue(slot.mayPlace(new ItemStack(LidarVision.LIDAR_SCANNER_ADVANCED.get())));
            assertFalse(slot.mayPlace(new ItemStack(Items.DIRT)));
        }
    }
}
