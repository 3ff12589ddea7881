// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition; see README.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

// Every combination of the owner's property values, one BlockState each.
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final List<S> states;

    private StateDefinition(List<Property<?>> properties, List<S> states) {
        this.properties = properties;
        this.states = states;
    }

    public S any() {
        return states.get(0);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Unchecked here; Minecraft rejects duplicate or malformed property names and properties
         * with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(Arrays.asList(added));
            return this;
        }

        // Builds the states of a block; the states share one table keyed by their value lists.
        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() {
            Map<List<Comparable<?>>, BlockState> table = new HashMap<>();
            List<BlockState> all = new ArrayList<>();
            List<List<Comparable<?>>> combos = new ArrayList<>();
            combos.add(List.of());
            for (Property<?> property : properties) {
                List<List<Comparable<?>>> next = new ArrayList<>();
                for (List<Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        List<Comparable<?>> longer = new ArrayList<>(combo);
                        longer.add(value);
                        next.add(longer);
                    }
                }
                combos = next;
            }
            List<Property<?>> props = List.copyOf(properties);
            for (List<Comparable<?>> combo : combos) {
                // Always builds a BlockState with the owner cast to Block; Minecraft's create
                // builds states through a factory it is given.
                BlockState state = new BlockState((Block) owner, props, List.copyOf(combo), table);
                table.put(state.values, state);
                all.add(state);
            }
            return new StateDefinition<>(props, (List<S>) List.copyOf(all));
        }
    }
}
