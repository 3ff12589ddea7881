// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel; see README.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelStore;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

// The client side of a dimension: shares the server level's block store and level data, and holds
// its own entities (mirrored from the server by the host's tracker, the local player, and
// client-only ones).
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, LevelStore store, RegistryAccess registryAccess) {
        super(store, true, registryAccess);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entityList())
            if (entity instanceof AbstractClientPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    // Adds (or replaces, by id) an entity; posts EntityJoinLevelEvent.
    public void addEntity(Entity entity) {
        removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity == null) return;
        entity.setRemoved(reason);
        removeRemovedEntities();
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    // One client tick of every entity, posting EntityTickEvent.Pre/Post around each.
    public void tickEntities() {
        removeRemovedEntities();
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.setOldPosAndRot();
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        removeRemovedEntities();
    }

    // The shared block store is written by the server only: a client-side change (the game's
    // prediction) is dropped, the server's own change follows.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return true;
    }

    // As the game: the client plays a sound itself only when the local player caused it (the
    // server sends everyone else's).
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        if (except != null && except == Minecraft.getInstance().player)
            playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(
                new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(random.nextLong()), x, y, z));
    }
}
