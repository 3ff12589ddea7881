// Stand-in for Minecraft's net.minecraft.client.OptionInstance; see README.
package net.minecraft.client;

// One option value.
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
