// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext; see README.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

// Who a shape is asked for: nobody, or an entity.
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    record EntityCollisionContext(Entity entity) implements CollisionContext {
    }
}
