package com.pridedex.lidarvision;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The still body left where a player died. After a while it turns infected and from then on feeds
 * the nearest lichen colony, or starts one of its own.
 */
public class PlayerCorpseEntity extends LivingEntity {
    /** A quarter of a day after death the body is infected. */
    static final int INFECTION_AGE = 6_000;
    /** An infected body feeds its colony every five minutes. */
    static final int FEED_INTERVAL = 6_000;

    private static final EntityDataAccessor<Boolean> INFECTED =
            SynchedEntityData.defineId(PlayerCorpseEntity.class, EntityDataSerializers.BOOLEAN);

    private UUID owner;
    private String ownerName = "";
    private long colonyBed;
    // Ticks since death; tickCount restarts on every load, so the age is kept separately.
    private int age;

    public PlayerCorpseEntity(EntityType<? extends PlayerCorpseEntity> type, Level level) {
        super(type, level);
    }

    void setOwner(Player player) {
        owner = player.getUUID();
        ownerName = player.getName().getString();
    }

    public boolean isInfectedState() {
        return entityData.get(INFECTED);
    }

    /** The bed key of the colony this body feeds, 0 when none is bound. */
    long colonyBed() {
        return colonyBed;
    }

    void bindColony(long bed) {
        colonyBed = bed;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(INFECTED, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        age++;
        if (!isInfectedState()) {
            if (age < INFECTION_AGE) return;
            // The flag is set first, so the infection runs once even if it finds no place to grow.
            entityData.set(INFECTED, true);
            CorpseLichenLogic.onInfection(level, this);
        } else if ((age - INFECTION_AGE) % FEED_INTERVAL == 0) {
            CorpseLichenLogic.feed(level, this);
        }
    }

    // A body neither pushes nor is pushed nor knocked back; any movement would also drop its
    // cached lidar surface.
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public void knockback(double strength, double x, double z) {
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("CorpseOwner", owner);
        tag.putString("CorpseOwnerName", ownerName);
        tag.putBoolean("CorpseInfected", isInfectedState());
        tag.putLong("CorpseColony", colonyBed);
        tag.putInt("CorpseAge", age);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("CorpseOwner") ? tag.getUUID("CorpseOwner") : null;
        ownerName = tag.getString("CorpseOwnerName");
        entityData.set(INFECTED, tag.getBoolean("CorpseInfected"));
        colonyBed = tag.getLong("CorpseColony");
        age = Math.max(0, tag.getInt("CorpseAge"));
    }
}
