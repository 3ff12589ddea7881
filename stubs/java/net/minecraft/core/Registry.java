// Stand-in for Minecraft's net.minecraft.core.Registry; see README.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    // The id of a registered value, or null.
    ResourceLocation getKey(T value);

    // The value with that id, or null.
    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

    // The registry's reference for a registered value, else a direct holder.
    Holder<T> wrapAsHolder(T value);

    Stream<T> stream();

    Stream<Holder.Reference<T>> holders();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    // Stand-in only: adds registered values to a tag (tags only grow). Content owners bind vanilla tags with
    // it, the host binds the tags it reads from data/<ns>/tags/.
    void bindTag(TagKey<T> tag, Collection<? extends T> values);

    // Stand-in only: adds an entry; the static register methods below go through it.
    Holder.Reference<T> registerEntry(ResourceKey<T> key, T value);

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        add(registry, id, value);
        return value;
    }

    static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.registerEntry(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return add(registry, id, value);
    }

    private static <V> Holder.Reference<V> add(Registry<V> registry, ResourceLocation id, V value) {
        return registry.registerEntry(ResourceKey.create(registry.key(), id), value);
    }
}
