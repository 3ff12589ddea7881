// Stand-in for Minecraft's net.minecraft.world.item.ItemStack; see README.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.stats.Stats;

/** A count of one item kind with its data components (a plain map) and its damage. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
    /** Saves a stack (empty ones too) as its NBT form; registries are not needed for it. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, stack.saveOptional(null)));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(parseOptional(null, (CompoundTag) ops.convertTo(NbtOps.INSTANCE, input)));
        }
    };

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    /** No stand-in item needs a feature flag, so every item is enabled. */
    public boolean isItemEnabled(FeatureFlagSet enabledFeatures) {
        return true;
    }

    // --- Count ---

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public void limitSize(int max) { if (getCount() > max) setCount(max); }
    /**
     * The limit comes from the item only, so a max stack size component on the stack is ignored
     * here, unlike Minecraft.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    /** Removes up to amount items and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    /** Uses up items unless the entity has infinite materials (creative). */
    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(amount);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count, new HashMap<>(components));
        copy.damage = damage;
        return copy;
    }

    // --- Data components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets a component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    // --- Damage ---

    public boolean isDamageableItem() { return getItem().getMaxDamage() > 0; }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }
    public int getDamageValue() { return damage; }
    /**
     * Damage is only clamped below at 0, while Minecraft also caps it at the max damage.
     */
    public void setDamageValue(int damage) { this.damage = Math.max(0, damage); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }

    /** Adds damage on the server; a stack worn out this way loses one item. Creative players take none. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level().isClientSide || !isDamageableItem() || entity.hasInfiniteMaterials() || amount <= 0) return;
        // Unlike Minecraft, Unbreaking is not applied here, and breaking calls no entity hook, so
        // there is no break sound or particles.
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    // --- Use ---

    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Item used = getItem();
        // No adventure-mode can_place_on check comes first, unlike Minecraft, which passes there
        // when the player may not build.
        InteractionResult result = used.useOn(context);
        if (player != null && result.indicateItemUse()) player.awardStat(Stats.ITEM_USED.get(used));
        return result;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        // An item_name component is not consulted here, while Minecraft uses it before the item's
        // own name.
        return name != null ? name : getItem().getName(this);
    }

    // --- Comparison ---

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // --- NBT: id, count, and the damage, custom data and container components ---

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        // Only damage, custom data and container contents are written, while Minecraft writes
        // every changed component and refuses to encode an empty stack, which this writes as air.
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        if (damage > 0) saved.putInt("minecraft:damage", damage);
        CustomData custom = get(DataComponents.CUSTOM_DATA);
        if (custom != null) saved.put("minecraft:custom_data", custom.copyTag());
        ItemContainerContents contents = get(DataComponents.CONTAINER);
        if (contents != null) {
            ListTag list = new ListTag();
            NonNullList<ItemStack> items = NonNullList.withSize(contents.size(), EMPTY);
            contents.copyInto(items);
            for (int slot = 0; slot < items.size(); slot++) {
                if (items.get(slot).isEmpty()) continue;
                CompoundTag entry = new CompoundTag();
                entry.putInt("slot", slot);
                entry.put("item", items.get(slot).save(registries));
                list.add(entry);
            }
            saved.put("minecraft:container", list);
        }
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == Items.AIR) return Optional.empty();
        // The count is not range-checked, unlike Minecraft, which accepts only 1 to 99 when
        // reading.
        ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
        CompoundTag saved = compound.getCompound("components");
        stack.damage = saved.getInt("minecraft:damage");
        if (saved.contains("minecraft:custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound("minecraft:custom_data")));
        if (saved.contains("minecraft:container")) {
            ListTag list = saved.getList("minecraft:container", Tag.TAG_COMPOUND);
            NonNullList<ItemStack> items = NonNullList.withSize(list.isEmpty() ? 0 : list.getCompound(list.size() - 1).getInt("slot") + 1, EMPTY);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                items.set(entry.getInt("slot"), parseOptional(registries, entry.getCompound("item")));
            }
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }
}
