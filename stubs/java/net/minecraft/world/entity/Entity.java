// Stand-in for Minecraft's net.minecraft.world.entity.Entity; see README.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    private float yRot, xRot;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    public boolean noPhysics;
    public int tickCount;
    public float fallDistance;
    public float moveDist;
    private float nextStep = 1.0F;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private RemovalReason removalReason;
    private boolean invisible, noGravity, silent, shiftKeyDown, invulnerable;
    private boolean wasTouchingWater, wasInLava;
    private Pose pose = Pose.STANDING;
    private Component customName;
    private CompoundTag persistentData;
    private Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        setPos(0, 0, 0);
        // Only the subclass's entries go into the builder; the game's Entity first defines its own
        // synced entries (shared flags, air supply, custom name, silent, no gravity, pose), which
        // here are plain fields that no client sees through entity data.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() { return entityData; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public RandomSource getRandom() { return random; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return level.damageSources(); }

    public MinecraftServer getServer() { return level.getServer(); }

    // Position and rotation

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public double getEyeY() { return position.y + eyeHeight; }

    public BlockPos blockPosition() { return blockPosition; }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }

    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public float getEyeHeight() { return eyeHeight; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    public void moveTo(Vec3 pos, float yRot, float xRot) { moveTo(pos.x, pos.y, pos.z, yRot, xRot); }

    /**
     * Unlike the game's absMoveTo, this leaves the old position and rotation fields (xo, yRotO and
     * the rest) unchanged, so view interpolation still starts from the earlier values.
     */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
    }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getYHeadRot() { return yRot; }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    // Yaw 0 looks toward +Z, pitch 90 straight down.
    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    // Size

    public AABB getBoundingBox() { return bb; }

    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        bb = makeBoundingBox();
    }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    // Motion

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    // Turns a local input (strafe, up, forward) into world motion along the yaw and adds it.
    public void moveRelative(float amount, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 v = (length > 1.0 ? input.normalize() : input).scale(amount);
        double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    /**
     * The game's push also marks the entity as having had an impulse, which this one skips.
     */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    // Pushes both entities apart horizontally, at most 0.05 per tick.
    public void push(Entity other) {
        if (noPhysics || other.noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        double scale = Math.min(1.0, 1.0 / max) * 0.05 / max;
        dx *= scale;
        dz *= scale;
        if (isPushable()) push(-dx, 0, -dz);
        if (other.isPushable()) other.push(dx, 0, dz);
    }

    public boolean isPushable() { return false; }

    public boolean canBeCollidedWith() { return false; }

    public boolean isPickable() { return false; }

    public boolean onGround() { return onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
    }

    public float maxUpStep() { return 0.0F; }

    // Moves by the delta, stopping at block collision boxes one axis at a time (Y, then X, then Z).
    public void move(MoverType moverType, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        Vec3 allowed = collide(delta);
        if (allowed.lengthSqr() > 1.0E-7) setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean xHit = Math.abs(delta.x - allowed.x) > 1.0E-5, zHit = Math.abs(delta.z - allowed.z) > 1.0E-5;
        horizontalCollision = xHit || zHit;
        verticalCollision = delta.y != allowed.y;
        // A move without vertical part (a player's position update) keeps ground contact if a block
        // is right below.
        onGround = verticalCollision && delta.y < 0.0 || delta.y == 0.0 && groundBelow();
        // onGround here may also come from the check made when there is no vertical movement,
        // which the game's Entity lacks: there, only a blocked downward move puts an entity on the
        // ground.
        if (onGround) {
            if (fallDistance > 0 && !level.isClientSide) onLanded(fallDistance);
            fallDistance = 0;
        } else if (allowed.y < 0) {
            fallDistance -= (float) allowed.y;
        }
        if (horizontalCollision || verticalCollision) {
            setDeltaMovement(xHit ? 0.0 : deltaMovement.x, verticalCollision ? 0.0 : deltaMovement.y, zHit ? 0.0 : deltaMovement.z);
        }
        // Walking makes step sounds and the STEP game event about once per block.
        if (onGround && !level.isClientSide && moverType != MoverType.PISTON) {
            moveDist += (float) Math.sqrt(allowed.x * allowed.x + allowed.z * allowed.z) * 0.6F;
            BlockPos below = getOnPos();
            BlockState state = level.getBlockState(below);
            if (moveDist > nextStep && !state.isAir()) {
                nextStep = moveDist + 1.0F;
                playStepSound(below, state);
                gameEvent(GameEvent.STEP);
            }
        }
        checkInsideBlocks();
    }

    // Each block the box is in learns of the entity (a block's entityInside).
    protected void checkInsideBlocks() {
        var box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            level.getBlockState(pos).entityInside(level, pos, this);
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    // Server side, on touching the ground after a fall.
    protected void onLanded(float fallDistance) {
        gameEvent(GameEvent.HIT_GROUND);
    }

    private Vec3 collide(Vec3 delta) {
        AABB box = getBoundingBox();
        List<AABB> colliders = collisionBoxes(box.expandTowards(delta));
        Vec3 result = sweep(box, delta, colliders);
        float step = maxUpStep();
        // Stepping up: retry raised by the step height when a grounded move is blocked sideways.
        boolean blocked = result.x != delta.x || result.z != delta.z;
        if (step > 0 && blocked && (onGround || delta.y < 0 && result.y != delta.y)) {
            Vec3 up = sweep(box, new Vec3(delta.x, step, delta.z), collisionBoxes(box.expandTowards(delta.x, step, delta.z)));
            Vec3 down = sweep(box.move(up), new Vec3(0, -up.y + delta.y, 0), collisionBoxes(box.move(up).expandTowards(0, -step, 0)));
            Vec3 stepped = up.add(down);
            if (stepped.x * stepped.x + stepped.z * stepped.z > result.x * result.x + result.z * result.z) return stepped;
        }
        return result;
    }

    private boolean groundBelow() {
        AABB box = getBoundingBox();
        return sweep(box, new Vec3(0, -0.001, 0), collisionBoxes(box.expandTowards(0, -0.001, 0))).y > -0.001;
    }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        BlockPos min = BlockPos.containing(area.minX - 1.0E-7, area.minY - 1.0E-7, area.minZ - 1.0E-7);
        BlockPos max = BlockPos.containing(area.maxX + 1.0E-7, area.maxY + 1.0E-7, area.maxZ + 1.0E-7);
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(level, pos).toAabbs()) {
                        boxes.add(part.move(x, y, z));
                    }
                }
            }
        }
        return boxes;
    }

    /**
     * Always clips Y, then X, then Z; the game's collision also starts with Y but then takes the
     * axis with the larger move first, so a diagonal move into a corner can end in a different
     * place.
     */
    private static Vec3 sweep(AABB box, Vec3 delta, List<AABB> colliders) {
        double dy = delta.y, dx = delta.x, dz = delta.z;
        for (AABB c : colliders) dy = clipAxis(1, c, box, dy);
        box = box.move(0, dy, 0);
        for (AABB c : colliders) dx = clipAxis(0, c, box, dx);
        box = box.move(dx, 0, 0);
        for (AABB c : colliders) dz = clipAxis(2, c, box, dz);
        return new Vec3(dx, dy, dz);
    }

    // Shortens a move along one axis so the box stops at the collider's face.
    private static double clipAxis(int axis, AABB c, AABB box, double d) {
        if (d == 0.0) return 0.0;
        double eps = 1.0E-7;
        boolean overlapX = c.maxX - eps > box.minX && c.minX + eps < box.maxX;
        boolean overlapY = c.maxY - eps > box.minY && c.minY + eps < box.maxY;
        boolean overlapZ = c.maxZ - eps > box.minZ && c.minZ + eps < box.maxZ;
        double boxMin, boxMax, cMin, cMax;
        if (axis == 0) {
            if (!overlapY || !overlapZ) return d;
            boxMin = box.minX; boxMax = box.maxX; cMin = c.minX; cMax = c.maxX;
        } else if (axis == 1) {
            if (!overlapX || !overlapZ) return d;
            boxMin = box.minY; boxMax = box.maxY; cMin = c.minY; cMax = c.maxY;
        } else {
            if (!overlapX || !overlapY) return d;
            boxMin = box.minZ; boxMax = box.maxZ; cMin = c.minZ; cMax = c.maxZ;
        }
        if (d > 0 && cMin >= boxMax - eps) return Math.min(d, cMin - boxMax);
        if (d < 0 && cMax <= boxMin + eps) return Math.max(d, cMax - boxMin);
        return d;
    }

    // Fluids

    public boolean isInWater() { return wasTouchingWater; }

    public boolean isInLava() { return wasInLava; }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(fluid);
    }

    private boolean touchingFluid(TagKey<Fluid> fluid) {
        AABB box = getBoundingBox().deflate(0.001);
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ), max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.getFluidState(pos).is(fluid)) return true;
        }
        return false;
    }

    // Ticking and removal

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only detects touching here; the game's Entity also pushes the entity along flowing water
        // and lava at this step.
        wasTouchingWater = touchingFluid(FluidTags.WATER);
        wasInLava = touchingFluid(FluidTags.LAVA);
        if (wasTouchingWater) fallDistance = 0;
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void unsetRemoved() { removalReason = null; }

    /**
     * Only records the first reason; the game's Entity also dismounts riders and tells its level
     * callback.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void kill() {
        remove(RemovalReason.KILLED);
        gameEvent(GameEvent.ENTITY_DIE);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * The game's check also makes fire-immune entities ignore fire damage and some entity types
     * ignore fall damage; this one knows only removal, the invulnerable flag and its two
     * exceptions.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.bypassesInvulnerability() && !source.isCreativePlayer();
    }

    // Flags

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isSilent() { return silent; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isSteppingCarefully() { return isShiftKeyDown(); }

    public boolean isCrouching() { return pose == Pose.CROUCHING; }

    public boolean isSpectator() { return false; }

    public boolean dampensVibrations() { return false; }

    public boolean isEffectiveAi() { return !level.isClientSide; }

    public boolean isControlledByLocalInstance() { return isEffectiveAi(); }

    // Distances

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // Names, sound, game events, drops

    public boolean hasCustomName() { return customName != null; }

    public Component getName() { return customName != null ? customName : getTypeName(); }

    protected Component getTypeName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public void gameEvent(Holder<GameEvent> event, Entity cause) {
        level.gameEvent(cause, event, position);
    }

    public void gameEvent(Holder<GameEvent> event) { gameEvent(event, this); }

    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> callback) {
    }

    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (captureDrops != null) {
            captureDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    // While a collection is set, drops go into it instead of the level (NeoForge's drop capture).
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) {
        Collection<ItemEntity> previous = captureDrops;
        captureDrops = value;
        return previous;
    }

    public Collection<ItemEntity> captureDrops() { return captureDrops; }

    // A player's box touched this entity (server side).
    public void playerTouch(Player player) {
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Copies what a client copy shows from the server entity (used by the host's tracker).
    public void trackFrom(Entity source) {
        setPos(source.getX(), source.getY(), source.getZ());
        yRot = source.yRot;
        xRot = source.xRot;
        deltaMovement = source.deltaMovement;
        onGround = source.onGround;
        invisible = source.invisible;
        noGravity = source.noGravity;
        silent = source.silent;
        shiftKeyDown = source.shiftKeyDown;
        customName = source.customName;
        if (pose != source.pose) setPose(source.pose);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + position + "]";
    }

    /**
     * Plain constants here; the game's reasons also carry whether the entity is destroyed and
     * whether it is saved.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
