// Stand-in for Minecraft's net.minecraft.world.level.gameevent.DynamicGameEventListener; see README.
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.ServerLevel;

// A listener an entity carries; the server level registers it while the entity is in the level.
public class DynamicGameEventListener<T extends GameEventListener> {
    private final T listener;

    public DynamicGameEventListener(T listener) {
        this.listener = listener;
    }

    public void add(ServerLevel level) {
        level.registerGameEventListener(listener);
    }

    public void remove(ServerLevel level) {
        level.unregisterGameEventListener(listener);
    }
}
