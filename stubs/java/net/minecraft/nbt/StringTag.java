// Stand-in for Minecraft's net.minecraft.nbt.StringTag; see README.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    // The text itself.
    @Override
    public String getAsString() {
        return value;
    }

    /**
     * Always double-quotes; Minecraft single-quotes text containing double but no single quotes.
     */
    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static String snbt(Tag tag) {
        return tag instanceof StringTag s ? quote(s.value) : tag.getAsString();
    }
}
