// Stand-in for Minecraft's net.minecraft.server.network.Filterable; see README.
package net.minecraft.server.network;

import java.util.Optional;

// A text with its chat-filtered form, if any (book pages).
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
