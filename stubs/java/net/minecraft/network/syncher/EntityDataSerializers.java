// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers; see README.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = immutable();
    public static final EntityDataSerializer<Integer> INT = immutable();
    public static final EntityDataSerializer<Float> FLOAT = immutable();
    public static final EntityDataSerializer<Boolean> BOOLEAN = immutable();

    private static <T> EntityDataSerializer<T> immutable() {
        return EntityDataSerializer.of(v -> v);
    }
}
