// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers; see README.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    /**
     * Copies by identity and has no stream codec, unlike the game's, which also encodes the value.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = immutable();

    private static <T> EntityDataSerializer<T> immutable() {
        return EntityDataSerializer.of(v -> v);
    }
}
