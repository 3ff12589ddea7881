// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent; see README.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

// Posted by Minecraft.tick at the start (Pre) and end (Post) of each client tick.
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
