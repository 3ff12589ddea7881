// The stand-in host's entity tracker: server entities mirrored into the client levels; see README.
package host;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;

final class EntityTracker {
    /** Client copies made by the tracker, by entity id (client-only entities are not in here). */
    private final Map<Integer, Entity> copies = new HashMap<>();

    /**
     * After a server tick: adds a client copy for each new server entity (players have their own client side),
     * updates the existing ones and removes those the server no longer has.
     */
    void update(ServerLevel server, ClientLevel client) {
        Map<Integer, Entity> seen = new HashMap<>();
        for (Entity entity : server.getAllEntities()) {
            if (entity instanceof ServerPlayer || entity.isRemoved())
                continue;
            seen.put(entity.getId(), entity);
            Entity copy = copies.get(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(client);
                if (copy == null)
                    continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.trackFrom(entity);
                copy.setOldPosAndRot();
                List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
                if (values != null)
                    copy.getEntityData().assignValues(values);
                entity.getEntityData().packDirty();
                copies.put(entity.getId(), copy);
                client.addEntity(copy);
            } else {
                copy.trackFrom(entity);
                List<SynchedEntityData.DataValue<?>> dirty = entity.getEntityData().packDirty();
                if (dirty != null)
                    copy.getEntityData().assignValues(dirty);
            }
        }
        for (Iterator<Map.Entry<Integer, Entity>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> e = it.next();
            if (!seen.containsKey(e.getKey()) && e.getValue().level() == client) {
                client.removeEntity(e.getKey(), Entity.RemovalReason.DISCARDED);
                it.remove();
            }
        }
    }

    /**
     * Before a server tick: the local player's movement reaches its server player, as move packets do (not while
     * the server has it asleep in a bed).
     */
    static void moveServerPlayer(LocalPlayer local, ServerPlayer player) {
        if (player.isSleeping())
            return;
        player.move(MoverType.PLAYER, local.position().subtract(player.position()));
        player.absMoveTo(local.getX(), local.getY(), local.getZ(), local.getYRot(), local.getXRot());
        player.setYHeadRot(local.getYHeadRot());
        player.setShiftKeyDown(local.isShiftKeyDown());
        player.setPose(local.getPose());
    }
}
