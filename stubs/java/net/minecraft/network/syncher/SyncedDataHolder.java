// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder; see README.
package net.minecraft.network.syncher;

import java.util.List;

// What owns a SynchedEntityData: told when values change (on the client, when the server's values arrive).
public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    default void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }
}
