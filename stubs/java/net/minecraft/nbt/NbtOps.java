// Stand-in for Minecraft's net.minecraft.nbt.NbtOps; see README.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

// NBT as a codec format. The stand-in's codecs write NBT, so NBT only converts to itself.
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps != this) throw new UnsupportedOperationException("The stand-in converts NBT only to NBT, not to " + outOps);
        return (U) input;
    }
}
