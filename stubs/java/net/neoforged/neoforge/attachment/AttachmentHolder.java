// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder; see README.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** Keeps the data attachments of one holder (entities extend this). */
public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    /** The value, or the type's default (which is then stored). */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue.get());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Stores the value and returns the previous one (null if none). */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    /**
     * Copies attachments from the entity this one replaces: after a death only the copyOnDeath ones,
     * otherwise every saved one (as NeoForge does through their codecs).
     */
    public void copyAttachmentsFrom(HolderLookup.Provider provider, AttachmentHolder from, boolean death) {
        from.attachments.forEach((type, value) -> {
            if (type.codec != null && (type.copyOnDeath || !death))
                attachments.put(type, copy(provider.createSerializationContext(NbtOps.INSTANCE), type, value));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(DynamicOps<Tag> ops, AttachmentType<T> type, Object value) {
        return type.codec.parse(ops, type.codec.encodeStart(ops, (T) value).getOrThrow()).getOrThrow();
    }
}
