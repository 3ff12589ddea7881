// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Codec; see README.
package com.mojang.serialization;

// Encodes values of A into a data format and back. Stand-in codecs are written against NbtOps and use
// DynamicOps.convertTo to reach other ops.
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
