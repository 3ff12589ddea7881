// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer; see README.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

// How a synched value is copied when it goes to the other side.
public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) {
        return copier::apply;
    }
}
