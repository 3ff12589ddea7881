// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder; see README.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
