/*
 * Registers the phantom entity type and its spawn egg under the lidarvision namespace. The type is
 * misc, 0.6 by 2.9, fire immune, and can be neither summoned nor saved, so phantoms exist only as
 * client-created entities. register must be given the mod event bus so the type and its attributes
 * are registered.
 */
package com.pridedex.lidarvision;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PhantomContent {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "lidarvision");
    public static final DeferredHolder<EntityType<?>, EntityType<PhantomEntity>> PHANTOM = TYPES.register("phantom", () -> EntityType.Builder.of(PhantomEntity::new, MobCategory.MISC).sized(0.6F, 2.9F).noSummon().noSave().fireImmune().build("lidarvision:phantom"));
    /**
     * No-op until setClientSpawner installs the client handler, so egg use does nothing before
     * that.
     */
    private static Consumer<UseOnContext> clientSpawner = context -> {};
    public static final DeferredItem<Item> EGG = LidarVision.ITEMS.register("phantom_spawn_egg", () -> new Item(new Item.Properties()) {
        @Override public InteractionResult useOn(UseOnContext context) {
            // Only the client side runs the spawner; both sides return the sided success result.
            if (context.getLevel().isClientSide) clientSpawner.accept(context);
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
    });

    private PhantomContent() {}

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(PhantomContent::attributes);
    }

    public static void setClientSpawner(Consumer<UseOnContext> spawner) {
        clientSpawner = spawner;
    }

    /**
     * A Mob type needs attributes registered, or creating it fails.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(PHANTOM.get(), PhantomEntity.attributes().build());
    }
}
