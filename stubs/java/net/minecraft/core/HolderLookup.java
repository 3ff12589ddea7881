// Stand-in for Minecraft's net.minecraft.core.HolderLookup; see README.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup<T> {
    // What saving and loading get to reach the registries.
    interface Provider {
        // The game wraps the ops so codecs can look up registry entries; the stand-in's codecs need no lookups.
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
