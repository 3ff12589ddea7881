// Stand-in for Minecraft's net.minecraft.nbt.IntTag; see README.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    /**
     * Always a new record; the game's valueOf hands out cached instances for small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "";
    }
}
