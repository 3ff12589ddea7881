// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType; see README.
package net.minecraft.world.entity.ai.memory;

/**
 * Declares only WALK_TARGET; types carry no codec.
 */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
