// Stand-in for Minecraft's net.minecraft.world.level.gameevent.EntityPositionSource; see README.
package net.minecraft.world.level.gameevent;

import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// A point yOffset above an entity's feet, while the entity is in the world.
public class EntityPositionSource implements PositionSource {
    private final Entity entity;
    private final float yOffset;

    public EntityPositionSource(Entity entity, float yOffset) {
        this.entity = entity;
        this.yOffset = yOffset;
    }

    @Override
    public Optional<Vec3> getPosition(Level level) {
        return entity.isRemoved() ? Optional.empty() : Optional.of(entity.position().add(0.0, yOffset, 0.0));
    }
}
