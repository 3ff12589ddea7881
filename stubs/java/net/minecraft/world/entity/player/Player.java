// Stand-in for Minecraft's net.minecraft.world.entity.player.Player; see README.
package net.minecraft.world.entity.player;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final String name;
    private int attackStrengthTicker;
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();

    public Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
        cooldowns = createItemCooldowns();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public Component getName() { return Component.literal(name); }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean isLocalPlayer() { return false; }

    @Override
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // The player's own side simulates its movement (the client for a local player).
    @Override
    public boolean isControlledByLocalInstance() { return isLocalPlayer(); }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void awardStat(Stat<?> stat) {
    }

    public Optional<GlobalPos> getLastDeathLocation() { return lastDeathLocation; }

    public void setLastDeathLocation(Optional<GlobalPos> location) { lastDeathLocation = location; }

    // Ticking (NeoForge posts PlayerTickEvent around it)

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        if (isSleeping() && !level().isClientSide && level().isDay()) stopSleepInBed(false, true);
        // Unlike Minecraft, this tick has no hunger, sleep counter, experience or spectator
        // no-clip handling.
        super.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        cooldowns.tick();
        attackStrengthTicker++;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        yHeadRot = getYRot();
        if (getHealth() > 0.0F && !isSpectator() && !level().isClientSide) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                entity.playerTouch(this);
            }
        }
    }

    @Override
    protected boolean isImmobile() { return super.isImmobile() || isSleeping(); }

    // Reach: the eyes must be within the interaction range (plus buffer) of the block or entity box.
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double range = getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + buffer;
        return distanceToBoxSqr(new AABB(pos)) < range * range;
    }

    public boolean canInteractWithEntity(Entity entity, double buffer) {
        double range = getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE) + buffer;
        return distanceToBoxSqr(entity.getBoundingBox()) < range * range;
    }

    private double distanceToBoxSqr(AABB box) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(box.minX - eye.x, eye.x - box.maxX), 0.0);
        double dy = Math.max(Math.max(box.minY - eye.y, eye.y - box.maxY), 0.0);
        double dz = Math.max(Math.max(box.minZ - eye.z, eye.z - box.maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    // Attacking and using entities

    // How far the attack has recharged (0..1); the delay is 20 / ATTACK_SPEED ticks.
    public float getAttackStrengthScale(float partialTick) {
        float delay = (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / delay));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // A melee hit with ATTACK_DAMAGE scaled by the recharge.
    public void attack(Entity target) {
        float strength = getAttackStrengthScale(0.5F);
        // Only the base damage scaled by recharge: unlike Minecraft, there are no critical hits,
        // sweeps, knockback or enchantment bonuses.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        if (damage > 0.0F) target.hurt(damageSources().playerAttack(this), damage);
    }

    // Right click on an entity: the entity's own interaction, then the held item's.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        // Unlike Minecraft, creative players' stack counts are not restored and a used-up stack is
        // not cleared from the hand.
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) return stack.interactLivingEntity(this, living, hand);
        return InteractionResult.PASS;
    }

    // Sleeping

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        // Both flags are ignored here, unlike Minecraft, which uses them to set the sleep counter
        // and update the level's count of sleeping players.
        stopSleeping();
    }

    // Damage and death

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.bypassesInvulnerability();
    }

    @Override
    public boolean canBeSeenAsEnemy() { return !abilities.invulnerable && super.canBeSeenAsEnemy(); }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dead) setLastDeathLocation(Optional.of(GlobalPos.of(level().dimension(), blockPosition())));
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        if (!isSpectator()) super.dropAllDeathLoot(level, source);
    }

    @Override
    protected void dropEquipment() {
        // Unlike Minecraft, items cursed with vanishing are not destroyed before the inventory
        // drops.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    // Drops a stack from the eyes: thrown along the look, or scattered around when dropAround.
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored here, unlike Minecraft, where it makes the player the
        // item's thrower; a plain throw also gets no random spread.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (dropAround) {
            float strength = random.nextFloat() * 0.5F, angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * strength, 0.2, Math.cos(angle) * strength);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        if (!level().isClientSide) {
            if (captureDrops() != null) {
                captureDrops().add(item);
            } else {
                level().addFreshEntity(item);
            }
        }
        return item;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    // Menus

    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    // Equipment lives in the inventory

    @Override
    public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {
            }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /**
     * Always right here, unlike Minecraft, where the main arm is a synched player setting.
     */
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(1.62F);
            default -> super.getDimensions(pose);
        };
    }

    // Saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the inventory and selected slot are saved here; Minecraft also saves abilities,
        // experience, hunger and more.
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE
    }
}
