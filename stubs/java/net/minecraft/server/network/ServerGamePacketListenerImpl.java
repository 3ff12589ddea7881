// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl; see README.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// The server end of a player's connection: ticks the player and handles what the client sends.
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public void tick() {
        player.doTick();
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.hasChannel(type);
    }

    // A creative client sets a slot of its inventory menu (1-45), or drops the stack (slot < 0).
    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
        // One way out, so code injected at the end runs for every packet.
        if (player.gameMode.isCreative()) {
            ItemStack stack = packet.itemStack();
            boolean validSlot = packet.slotNum() >= 1 && packet.slotNum() <= 45;
            boolean validItem = stack.isEmpty() || stack.getCount() <= stack.getMaxStackSize()
                    && stack.isItemEnabled(player.level().enabledFeatures());
            if (validSlot && validItem) {
                player.inventoryMenu.getSlot(packet.slotNum()).setByPlayer(stack);
                player.inventoryMenu.broadcastChanges();
            } else if (packet.slotNum() < 0 && validItem && !stack.isEmpty()) {
                player.drop(stack, true);
            }
        }
    }
}
