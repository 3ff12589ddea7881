// Stand-in for Minecraft's net.minecraft.network.Connection; see README.
package net.minecraft.network;

import java.net.SocketAddress;

// One side's end of the single-player link; payloads travel through the host's queues.
public class Connection {
    private static final SocketAddress LOCAL = new SocketAddress() {
        @Override
        public String toString() {
            return "local:server";
        }
    };

    // Single player runs over an in-memory channel, not a socket.
    public SocketAddress getRemoteAddress() {
        return LOCAL;
    }
}
