/*
 * Tests the lidar equipment slot and the starter scanner. It covers what a new or respawned player
 * receives, how inventory clicks and creative writes fill the slot, what the slot refuses, the
 * slot's hint drawing, and whether a slotted scanner is dropped or kept on death. Clicks go
 * through the client game mode as the inventory screen sends them, and several results are checked
 * on both the server player and the local player after a tick. keepInventory is set only for one
 * death and reset to false afterwards, even when that death throws.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class EquipmentTest extends WorldTest {
    /**
     * The slot's index in the inventory menu, used by both clicks and creative writes.
     */
    private static final int SLOT = LidarEquipmentSlot.MENU_INDEX;

    private static Item basic() {
        return LidarVision.LIDAR_SCANNER.get();
    }

    /** A click on a slot of the open inventory, as the screen sends it through the game mode. */
    private void click(int slot, ClickType type) {
        // Container id 0 is the player's own inventory menu, and button 0 is the left mouse
        // button.
        host.mc.gameMode.handleInventoryMouseClick(0, slot, 0, type, local());
    }

    private static long scanners(Inventory inventory) {
        // Counts stacks that hold the basic scanner, not items, so a stack of two counts once.
        return inventory.items.stream().filter(s -> s.is(basic())).count();
    }

    /** Kills the player (with keepInventory as given) and respawns it through the death screen's button. */
    private ServerPlayer dieAndRespawn(boolean keepInventory) {
        GameRules.BooleanValue rule = level().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
        rule.set(keepInventory, host.server);
        try {
            player().kill();
            // A tick lets the death go through before the respawn button is pressed.
            tick(1);
            return host.respawn();
        } finally {
            // Runs even if the death or respawn throws, so later tests keep the default false.
            rule.set(false, host.server);
        }
    }

    private List<ItemEntity> droppedScanners() {
        // Only scanners lying within 4 blocks of the origin, where the player dies.
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(origin).inflate(4), e -> e.getItem().is(basic()));
    }

    @Test
    void starterScannerAndRecipesOnLoginAndRespawn() {
        // nameUUIDFromBytes gives the same UUID on every run; the player joins through a fresh
        // connection and is removed at once, and its inventory is read after it has left.
        ServerPlayer fresh = new ServerPlayer(host.server, level(), "Alex", UUID.nameUUIDFromBytes("Alex".getBytes()));
        host.server.getPlayerList().placeNewPlayer(new Connection(), fresh);
        host.server.getPlayerList().remove(fresh);
        assertEquals(1, scanners(fresh.getInventory()));
        List<ResourceLocation> recipes = host.server.getRecipeManager().getRecipes().stream().map(RecipeHolder::id)
                .filter(id -> id.getNamespace().equals(LidarVision.MOD_ID)).toList();
        // Six recipes: the four scanners, echo_arrow and anomaly_tracker.
        assertEquals(6, recipes.size());
        assertTrue(fresh.getKnownRecipes().containsAll(recipes), "the 4 scanners, echo_arrow and anomaly_tracker");

        // A respawn without keepInventory hands out one starter scanner again.
        ServerPlayer respawned = dieAndRespawn(false);
        assertEquals(1, scanners(respawned.getInventory()));
    }

    @Test
    void starterScannerNotGivenTwice() {
        // A scanner already kept through death means respawn adds none, so the count stays 1.
        player().getInventory().setItem(3, new ItemStack(basic()));
        assertEquals(1, scanners(dieAndRespawn(true).getInventory()));
    }

    @Test
    void equipmentSlotTakesAScannerPlacedOrShiftClicked() {
        Item improved = LidarVision.LIDAR_SCANNER_IMPROVED.get();
        player().getInventory().setItem(0, new ItemStack(basic()));
        player().getInventory().setItem(9, new ItemStack(improved));
        tick(1);
        // Menu slot 36 is hotbar slot 0. Picking it up and clicking the lidar slot places the
        // basic scanner there.
        click(36, ClickType.PICKUP);
        click(SLOT, ClickType.PICKUP);
        assertTrue(LidarEquipmentSlot.equipped(player()).is(basic()));
        // The basic scanner goes back to hotbar slot 0, then a shift-click moves the improved one
        // from slot 9 into the now empty lidar slot.
        click(SLOT, ClickType.PICKUP);
        click(36, ClickType.PICKUP);
        click(9, ClickType.QUICK_MOVE);
        // The tick syncs the slot to the local player, which is checked next.
        tick(1);
        assertTrue(LidarEquipmentSlot.equipped(player()).is(improved));
        assertTrue(LidarEquipmentSlot.equipped(local()).is(improved));
        assertTrue(player().getInventory().getItem(9).isEmpty());
        assertTrue(player().getInventory().getItem(0).is(basic()));
    }

    @Test
    void equipmentSlotRefusesOtherItemsAndASecondScanner() {
        player().getInventory().setItem(0, new ItemStack(Items.DIRT));
        player().getInventory().setItem(9, new ItemStack(basic()));
        tick(1);
        click(36, ClickType.PICKUP);
        click(SLOT, ClickType.PICKUP);
        // A refused item stays on the cursor and the slot stays empty.
        assertTrue(player().inventoryMenu.getCarried().is(Items.DIRT));
        assertTrue(LidarEquipmentSlot.equipped(player()).isEmpty());
        click(36, ClickType.PICKUP);
        equip(new ItemStack(basic()));
        // The slot is full, so vanilla moves the second scanner to the first free hotbar slot, 1,
        // because dirt holds slot 0.
        click(9, ClickType.QUICK_MOVE);
        assertTrue(player().getInventory().getItem(1).is(basic()), "vanilla moves it to the hotbar");
        assertEquals(1, LidarEquipmentSlot.equipped(player()).getCount());
    }

    @Test
    void creativeSlotWrite() {
        player().setGameMode(GameType.CREATIVE);
        host.mc.gameMode.handleCreativeModeItemAdd(new ItemStack(basic()), SLOT);
        // The tick carries the creative write to the local player.
        tick(1);
        assertTrue(LidarEquipmentSlot.equipped(player()).is(basic()));
        assertTrue(LidarEquipmentSlot.equipped(local()).is(basic()));
        host.mc.gameMode.handleCreativeModeItemAdd(ItemStack.EMPTY, SLOT);
        assertTrue(LidarEquipmentSlot.equipped(player()).isEmpty());
    }

    @Test
    void creativeSlotWriteRefusesOtherItemsAndStacks() {
        player().setGameMode(GameType.CREATIVE);
        host.mc.gameMode.handleCreativeModeItemAdd(new ItemStack(Items.DIRT), SLOT);
        // Both writes are refused: the slot holds only a single scanner.
        host.mc.gameMode.handleCreativeModeItemAdd(new ItemStack(basic(), 2), SLOT);
        assertTrue(LidarEquipmentSlot.equipped(player()).isEmpty());
    }

    /** Opens the inventory with its key, hovers the equipment slot and renders a frame; returns the draws. */
    private List<GuiGraphics.Draw> hoverSlot() {
        press(LidarVisionClient.INVENTORY_KEY);
        InventoryScreen screen = (InventoryScreen) host.mc.screen;
        // The slot sits at 77, 8 in the GUI; adding 8 on each axis reaches the middle of its
        // 16-pixel square. The mouse works in window pixels, so the position is multiplied by the
        // GUI scale.
        int x = screen.getGuiLeft() + 77 + 8, y = screen.getGuiTop() + 8 + 8;
        double scale = host.mc.getWindow().getGuiScale();
        long window = host.mc.getWindow().getWindow();
        host.mc.mouseHandler.onMove(window, x * scale, y * scale);
        host.frame();
        // The mouse returns to the corner and the screen closes, so later tests start with no
        // hover and no open screen.
        host.mc.mouseHandler.onMove(window, 0, 0);
        screen.onClose();
        return GuiGraphics.drawn();
    }

    @Test
    void slotHint() {
        List<GuiGraphics.Draw> drawn = hoverSlot();
        // The empty slot draws an "L" in its hint colour, and hovering it shows the "Lidar slot"
        // tooltip.
        assertTrue(drawn.stream().anyMatch(d -> d.kind() == GuiGraphics.Kind.TEXT && "L".equals(d.text()) && d.color() == 0xFF597D99));
        assertTrue(drawn.stream().anyMatch(d -> d.kind() == GuiGraphics.Kind.TOOLTIP && "Lidar slot".equals(d.text())));
    }

    @Test
    void slotHintHiddenWhenFilled() {
        equip(new ItemStack(basic()));
        List<GuiGraphics.Draw> drawn = hoverSlot();
        assertTrue(drawn.stream().anyMatch(d -> d.kind() == GuiGraphics.Kind.FILL && d.color() == 0xFFA9E7F5), "the frame stays");
        assertFalse(drawn.stream().anyMatch(d -> "L".equals(d.text()) || "Lidar slot".equals(d.text())));
    }

    @Test
    void scannerDroppedOnDeath() {
        equip(new ItemStack(basic()));
        ServerPlayer respawned = dieAndRespawn(false);
        // Without keepInventory the slotted scanner falls as exactly one item and the slot is
        // empty after respawn.
        assertEquals(1, droppedScanners().size());
        assertTrue(LidarEquipmentSlot.equipped(respawned).isEmpty());
    }

    @Test
    void scannerKeptOnDeathWithKeepInventory() {
        equip(new ItemStack(basic()));
        ServerPlayer respawned = dieAndRespawn(true);
        assertTrue(droppedScanners().isEmpty());
        assertTrue(LidarEquipmentSlot.equipped(respawned).is(basic()));
    }
}
