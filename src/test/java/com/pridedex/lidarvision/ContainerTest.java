/*
 * Tests chest and shulker box screens through real client input: key presses, clicks on the screen
 * and menu clicks sent from the client. A chest opened by touch shows its filled slots only as
 * they are felt, and keeps them known between openings. A shulker box opens from the inventory or
 * the hand, and each click writes its contents back into the same item stack. After each test
 * close() releases shift and shuts any open container.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Containers: a chest searched by touch and a shulker box opened in the hand. */
class ContainerTest extends WorldTest {
    /**
     * The left shift key, held down by hand to make a right-click in the inventory a shift
     * right-click.
     */
    static final InputConstants.Key SHIFT = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_SHIFT);

    @AfterEach
    void close() {
        // Releases shift even when a test failed while holding it, so later input isn't read as
        // shifted.
        InputConstants.setDown(SHIFT, false);
        // Closes a chest or box left open, so the next test starts on the player's inventory menu.
        if (local().containerMenu != local().inventoryMenu)
            local().closeContainer();
        tick(1);
    }

    /** Looks ahead, down by the angle (30: the chest), and right-clicks with the use key. */
    void use(float pitch) {
        // A pitch of 30 aims down at the chest two blocks ahead, and -90 looks straight up, so the
        // click hits no block.
        local().setXRot(pitch);
        press(host.mc.options.keyUse);
    }

    /** A chest two blocks ahead holding an emerald in every other one of its first ten slots. */
    ChestBlockEntity chest() {
        BlockPos pos = origin.offset(0, 0, 2);
        set(pos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level().getBlockEntity(pos);
        // Slots 0, 2, 4, 6 and 8 get counts 1, 3, 5, 7 and 9, five stacks in all; slot 8 holds the
        // 9 that j50Click checks.
        for (int i = 0; i < 10; i += 2)
            chest.setItem(i, new ItemStack(Items.EMERALD, i + 1));
        return chest;
    }

    /**
     * Counts non-empty slots among the first 27, the single chest's own slots in the menu, leaving
     * out the player's inventory below them.
     */
    static int shown(AbstractContainerMenu menu) {
        int shown = 0;
        for (int i = 0; i < 27; i++)
            shown += menu.getSlot(i).getItem().isEmpty() ? 0 : 1;
        return shown;
    }

    @Test
    void j50ChestRevealsItsSlotsAFewAtATimeAndKeepsThem() {
        ChestBlockEntity chest = chest();
        use(30);
        tick(1);
        AbstractContainerMenu menu = assertInstanceOf(ChestMenu.class, local().containerMenu);
        // The screen draws a plate over each covered slot.
        host.frame();
        assertEquals(5, GuiGraphics.drawn().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL && d.color() == 0xC51C2229).count());
        // Records the shown count each time it changes, starting from what the menu shows right
        // after opening.
        List<Integer> seen = new ArrayList<>(List.of(shown(menu)));
        for (int i = 0; i < 60; i++) {
            tick(1);
            if (shown(menu) != seen.getLast())
                seen.add(shown(menu));
        }
        // Over 60 ticks the five stacks show up as 0, then 2, then all 5.
        assertEquals(List.of(0, 2, 5), seen);
        assertTrue(host.mc.getSoundManager().getPlayed().stream().anyMatch(p -> p.location().getPath().equals("entity.item.pickup")));
        // Felt slots stay known when the chest is opened again; a new item is covered until felt.
        local().closeContainer();
        chest.setItem(20, new ItemStack(Items.EMERALD));
        use(30);
        tick(1);
        // All five felt stacks show at once on reopening, with no waiting.
        assertEquals(5, shown(local().containerMenu));
        // The new stack in slot 20 has not been felt yet, so it still reads as empty.
        assertTrue(local().containerMenu.getSlot(20).getItem().isEmpty());
    }

    @Test
    void j50ClickOnACoveredSlotTakesNothing() {
        ChestBlockEntity chest = chest();
        use(30);
        tick(1);
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) host.mc.screen;
        Slot covered = screen.getMenu().getSlot(8);
        // Adding 8 to the slot's corner clicks the middle of the 16-pixel slot; button 0 is a left
        // click.
        screen.mouseClicked(screen.getGuiLeft() + covered.x + 8, screen.getGuiTop() + covered.y + 8, 0);
        tick(1);
        assertTrue(player().containerMenu.getCarried().isEmpty());
        // The chest on the server still holds all nine emeralds in slot 8.
        assertEquals(9, chest.getItem(8).getCount());
    }

    /** A shulker box item holding the stack in its first slot. */
    static ItemStack box(ItemStack inside) {
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(inside)));
        return box;
    }

    static List<ItemStack> contents(ItemStack box) {
        // Sized to 27 slots and filled with empty stacks, so unused slots read as EMPTY rather
        // than being missing.
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        box.get(DataComponents.CONTAINER).copyInto(items);
        return items;
    }

    @Test
    void j51ShiftRightClickOpensTheBoxInPlaceAndSavesEachClick() {
        ItemStack box = box(new ItemStack(Items.EMERALD, 3));
        // Inventory slot 9 is the first main slot above the hotbar, and menu slot 9 of the
        // inventory screen shows it.
        player().getInventory().setItem(9, box);
        player().getInventory().setItem(10, new ItemStack(Items.WRITABLE_BOOK));
        tick(1);
        host.mc.setScreen(new InventoryScreen(local()));
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) host.mc.screen;
        Slot slot = screen.getMenu().getSlot(9);
        InputConstants.setDown(SHIFT, true);
        // Button 1 is a right click, sent while shift is held.
        screen.mouseClicked(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 1);
        InputConstants.setDown(SHIFT, false);
        tick(1);
        AbstractContainerMenu menu = assertInstanceOf(ShulkerBoxMenu.class, local().containerMenu);
        // The book moves in (shift-click) and the box's stack holds it at once.
        host.mc.gameMode.handleInventoryMouseClick(menu.containerId, 28, 0, ClickType.QUICK_MOVE, local());
        // The inventory still holds the same stack object, so the change was written into it in
        // place.
        assertSame(box, player().getInventory().getItem(9));
        assertEquals(Items.WRITABLE_BOOK, contents(box).get(1).getItem());
        // The box's own slot can't be picked up, nor the box swapped out with a number key.
        host.mc.gameMode.handleInventoryMouseClick(menu.containerId, 27, 0, ClickType.PICKUP, local());
        // A SWAP with button 0 asks to swap box slot 0 with the first hotbar slot.
        host.mc.gameMode.handleInventoryMouseClick(menu.containerId, 0, 0, ClickType.SWAP, local());
        assertTrue(player().containerMenu.getCarried().isEmpty());
        assertSame(box, player().getInventory().getItem(9));
        // The three emeralds stay in the box's first slot.
        assertEquals(3, contents(box).get(0).getCount());
    }

    @Test
    void j51RightClickOpensALoneBoxButNotAStackOfTwo() {
        // A stack of two boxes, each holding one emerald.
        player().setItemInHand(InteractionHand.MAIN_HAND, box(new ItemStack(Items.EMERALD)).copyWithCount(2));
        tick(1);
        use(-90);
        tick(1);
        // The right-click with two boxes in the hand leaves the player on the plain inventory
        // menu.
        assertSame(player().inventoryMenu, player().containerMenu);
        player().setItemInHand(InteractionHand.MAIN_HAND, box(new ItemStack(Items.EMERALD)));
        tick(1);
        use(-90);
        tick(1);
        assertInstanceOf(ShulkerBoxMenu.class, player().containerMenu);
    }
}
