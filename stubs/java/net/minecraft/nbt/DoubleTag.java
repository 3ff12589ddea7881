// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag; see README.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    /**
     * Always a new record; the game's valueOf hands back one shared instance for zero.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "d";
    }
}
