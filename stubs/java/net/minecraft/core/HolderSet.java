// Stand-in for Minecraft's net.minecraft.core.HolderSet; see README.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    // The contents of one tag of a registry.
    final class Named<T> implements HolderSet<T> {
        /**
         * Unlike the game's HolderSet.Named, no tag key is kept here, only the holders.
         */
        final List<Holder<T>> contents = new ArrayList<>();

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
