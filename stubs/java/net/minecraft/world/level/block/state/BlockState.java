// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState; see README.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// One combination of a block's property values. Behaviour comes from the block.
public class BlockState {
    private final Block owner;
    private final List<Property<?>> properties;
    final List<Comparable<?>> values;
    private final Map<List<Comparable<?>>, BlockState> table;
    private Boolean solid;

    BlockState(Block owner, List<Property<?>> properties, List<Comparable<?>> values,
            Map<List<Comparable<?>>, BlockState> table) {
        this.owner = owner;
        this.properties = properties;
        this.values = values;
        this.table = table;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public boolean hasProperty(Property<?> property) {
        return properties.contains(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int index = properties.indexOf(property);
        if (index < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(values.get(index));
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? Optional.of(getValue(property)) : Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int index = properties.indexOf(property);
        if (index < 0) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        List<Comparable<?>> changed = new ArrayList<>(values);
        changed.set(index, value);
        BlockState state = table.get(changed);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        return state;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) {
        return owner.getInteractionShape(this, level, pos);
    }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getVisualShape(this, level, pos, context);
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    // Solid when the shape is big: most of a block in each axis or full height.
    public boolean isSolid() {
        // The game also lets the forceSolidOn and forceSolidOff properties override this shape
        // test; no such override exists here. For example, a box 1 wide, 0.5 high and 1 deep
        // averages 0.833 and counts as solid.
        if (solid == null) {
            VoxelShape shape = getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            if (shape.isEmpty()) {
                solid = false;
            } else {
                AABB b = shape.bounds();
                solid = (b.getXsize() + b.getYsize() + b.getZsize()) / 3.0 >= 0.7291666666666666 || b.getYsize() >= 1.0;
            }
        }
        return solid;
    }

    public boolean blocksMotion() {
        // The game's version also returns false for cobweb and bamboo sapling; here solidity alone
        // decides.
        return isSolid();
    }

    // Sturdy when one box of the collision shape covers that whole face.
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // A single box must span the whole face. A face filled by two half boxes together
        // therefore fails here, though the game, which tests the union of the shape against the
        // full face, counts it as sturdy.
        for (AABB b : getCollisionShape(level, pos).toAabbs()) {
            boolean reaches = switch (face) {
                case DOWN -> b.minY <= 0;
                case UP -> b.maxY >= 1;
                case NORTH -> b.minZ <= 0;
                case SOUTH -> b.maxZ >= 1;
                case WEST -> b.minX <= 0;
                case EAST -> b.maxX >= 1;
            };
            boolean covers = switch (face.getAxis()) {
                case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
            };
            if (reaches && covers) return true;
        }
        return false;
    }

    // Mobs spawn on sturdy tops that don't glow brightly.
    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        // Reads a plain flag where the game runs the block's spawn predicate, whose default is
        // this same sturdy-top and light test.
        return owner.properties().isValidSpawn && isFaceSturdy(level, pos, Direction.UP) && getLightEmission() < 14;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return owner.properties().mapColor.apply(this);
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
        owner.onPlace(this, level, pos, old, moved);
    }

    public void onRemove(Level level, BlockPos pos, BlockState replacement, boolean moved) {
        owner.onRemove(this, level, pos, replacement, moved);
    }

    public BlockState updateShape(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.updateShape(this, direction, neighbour, level, pos, neighbourPos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        owner.entityInside(this, level, pos, entity);
    }

    public void attack(Level level, BlockPos pos, Player player) {
        owner.attack(this, level, pos, player);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(owner.toString());
        if (!properties.isEmpty()) {
            text.append('[');
            for (int i = 0; i < properties.size(); i++) {
                if (i > 0) text.append(',');
                text.append(properties.get(i).getName()).append('=').append(name(properties.get(i), values.get(i)));
            }
            text.append(']');
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
