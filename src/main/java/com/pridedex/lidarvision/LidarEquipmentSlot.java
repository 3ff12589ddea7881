/*
 * Stores the player's equipped LiDAR scanner as an ItemStack in a NeoForge player attachment and
 * exposes it to menus as a one-slot Container. Reads and writes go through to the owner's
 * attachment, so changes made through the container are never kept apart from the player data.
 * isLidar limits what canPlaceItem accepts to the four scanner items, and cooldown maps a
 * scanner's tier to its scan interval. On server-side deaths, onDeathDrops moves the item into the
 * death drops unless keepInventory is on or the player is a spectator.
 */
package com.pridedex.lidarvision;

import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Dedicated LiDAR equipment slot.
 *
 * <p>The equipped LiDAR scanner lives on a player attachment and is exposed through
 * this single-slot {@link Container}.</p>
 */
public final class LidarEquipmentSlot implements Container {

    /** Index of the equipment slot in the menu. */
    public static final int MENU_INDEX = 46;

    /**
     * A DeferredRegister entry only resolves after TYPES has been registered with the mod event
     * bus, so EQUIPPED can't be read before then.
     */
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "lidarvision");

    /** Single-item payload (only one LiDAR allowed). Serialized and copied on death. */
    public static final Supplier<AttachmentType<ItemStack>> EQUIPPED =
            TYPES.register("equipped_lidar", () -> AttachmentType
                    .builder(() -> ItemStack.EMPTY)
                    .serialize(ItemStack.OPTIONAL_CODEC)
                    .copyOnDeath()
                    .build());

    private final Player owner;

    public LidarEquipmentSlot(Player owner) {
        this.owner = owner;
    }

    public static ItemStack equipped(Player player) {
        return player.getData(EQUIPPED);
    }

    public static boolean isLidar(ItemStack stack) {
        return stack.is(LidarVision.LIDAR_SCANNER.get())
                || stack.is(LidarVision.LIDAR_SCANNER_IMPROVED.get())
                || stack.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())
                || stack.is(LidarVision.LIDAR_SCANNER_VISION.get());
    }

    /** Scan interval (ticks) keyed to the LiDAR tier. */
    public static int cooldown(ItemStack stack) {
        // LIDAR_SCANNER maps to BASIC, and the advanced and vision scanners map to ADVANCED. Every
        // other stack, the improved scanner included, falls through to IMPROVED.
        ScannerProfile profile = stack.is(LidarVision.LIDAR_SCANNER.get())
                ? ScannerProfile.BASIC
                : stack.is(LidarVision.LIDAR_SCANNER_ADVANCED.get())
                || stack.is(LidarVision.LIDAR_SCANNER_VISION.get())
                ? ScannerProfile.ADVANCED
                : ScannerProfile.IMPROVED;
        return profile.scanIntervalTicks;
    }

    // --- Container (single fixed slot) ---

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return equipped(owner).isEmpty();
    }

    @Override
    public ItemStack getItem(int index) {
        // Index 0 returns the stored stack object itself, not a copy, so callers that change it
        // change the attachment.
        return index == 0 ? equipped(owner) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int index, int amount) {
        if (index != 0 || amount <= 0) {
            return ItemStack.EMPTY;
        }
        // split shrinks the stored stack in place; with a maximum stack size of 1, split(1) leaves
        // the slot empty.
        ItemStack result = getItem(0).split(amount);
        setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        // Hands back the old stack and clears the attachment without calling setChanged, as the
        // no-update contract expects.
        ItemStack result = getItem(index);
        if (index == 0) {
            owner.setData(EQUIPPED, ItemStack.EMPTY);
        }
        return result;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        if (index == 0) {
            owner.setData(EQUIPPED, stack);
            setChanged();
        }
    }

    @Override
    public void setChanged() {
        // The slot has no dirty state of its own, so it marks the owner's inventory as changed
        // instead.
        owner.getInventory().setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Only the owning player may keep using this container.
        return player == owner;
    }

    @Override
    public void clearContent() {
        setItem(0, ItemStack.EMPTY);
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    // --- Validation ---

    @Override
    public boolean canPlaceItem(int index, ItemStack stack) {
        return index == 0 && isLidar(stack);
    }

    // --- Death: drop like a normal item ---

    /**
     * Adds the equipped item to the death drops and clears the slot, unless the
     * keepInventory gamerule is on or the player is a spectator.
     */
    public static void onDeathDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Skips the client side, keepInventory and spectators; in those cases the copyOnDeath
        // attachment keeps the scanner across respawn.
        if (player.level().isClientSide || player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)
                || player.isSpectator()) {
            return;
        }
        ItemStack stack = equipped(player);
        if (stack.isEmpty()) {
            return;
        }
        // The drop gets a copy because the attachment is emptied right after, and it takes the
        // default pickup delay like other dropped items.
        ItemEntity drop = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack.copy());
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
        player.setData(EQUIPPED, ItemStack.EMPTY);
    }
}
