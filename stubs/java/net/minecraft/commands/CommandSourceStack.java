// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack; see README.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Who runs a command, where, with which permission level; keeps the feedback it was sent.
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permissionLevel;
    private final List<Component> successes = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    // The server itself: no entity, full permission.
    public CommandSourceStack(MinecraftServer server, ServerLevel level) {
        this(server, level, null, Vec3.ZERO, 4);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToOps is ignored and the message is only recorded, whereas Minecraft also sends it
     * to online operators when the flag is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        successes.add(message.get());
    }

    /**
     * Only recorded here, whereas Minecraft sends it to the source's output.
     */
    public void sendFailure(Component message) {
        failures.add(message);
    }

    // Stand-in only: the feedback so far, for the host and tests.
    public List<Component> getSuccesses() {
        return successes;
    }

    public List<Component> getFailures() {
        return failures;
    }
}
