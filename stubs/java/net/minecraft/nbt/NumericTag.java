// Stand-in for Minecraft's net.minecraft.nbt.NumericTag; see README.
package net.minecraft.nbt;

// A number tag; reading it as another number type converts it.
public interface NumericTag extends Tag {
    Number getAsNumber();

    default long getAsLong() {
        return getAsNumber().longValue();
    }

    default int getAsInt() {
        return getAsNumber().intValue();
    }

    default byte getAsByte() {
        return getAsNumber().byteValue();
    }

    default short getAsShort() {
        return getAsNumber().shortValue();
    }

    default double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    default float getAsFloat() {
        return getAsNumber().floatValue();
    }
}
