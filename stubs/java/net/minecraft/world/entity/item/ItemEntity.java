// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity; see README.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// A dropped stack: falls, slides, despawns after 6000 ticks; a player touching it picks it up once
// the pickup delay is over.
public class ItemEntity extends Entity {
    /**
     * Unlike Minecraft, this stub never merges a dropped stack with nearby item entities, and it
     * has no pickup target or thrower.
     */
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setYRot(random.nextFloat() * 360.0F);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (!level().isClientSide && ++age >= 6000) discard();
    }

    @Override
    public void playerTouch(Player player) {
        // Unlike Minecraft, a pickup here plays no pickup animation and awards no pickup stat.
        if (level().isClientSide || pickupDelay > 0 || isRemoved()) return;
        if (player.getInventory().add(item) && item.isEmpty()) discard();
    }

    /**
     * Defines no synched data here, unlike Minecraft, where the item stack is synched so clients
     * can show it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        item = tag.contains("Item", Tag.TAG_COMPOUND) ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"))
                : ItemStack.EMPTY;
    }

    @Override
    public void trackFrom(Entity source) {
        super.trackFrom(source);
        ItemStack stack = ((ItemEntity) source).item;
        if (!ItemStack.matches(stack, item)) item = stack.copy();
    }
}
