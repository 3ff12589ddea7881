// Stand-in for Minecraft's net.minecraft.nbt.ShortTag; see README.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    /**
     * Always a new record; the game's valueOf hands out cached instances for small values.
     */
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public ShortTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "s";
    }
}
