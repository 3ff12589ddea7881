// Stand-in for Minecraft's net.minecraft.nbt.FloatTag; see README.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    /**
     * Always a new record; the game's valueOf hands back one shared instance for zero.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "f";
    }
}
