// Stand-in for Minecraft's net.minecraft.nbt.LongTag; see README.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    /**
     * Always a new record; the game's valueOf hands out cached instances for small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "L";
    }
}
