// Stand-in for Mojang's com.mojang.serialization.DynamicOps; see README.
package com.mojang.serialization;

// A data format codecs read and write. The stand-in's codecs work on NBT and convert through this.
public interface DynamicOps<T> {
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
