// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket; see README.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

// A creative-mode client writing a slot of its inventory menu (the mod's mixin hooks the server's handler).
public record ServerboundSetCreativeModeSlotPacket(short slotNum, ItemStack itemStack) {
    public ServerboundSetCreativeModeSlotPacket(int slotNum, ItemStack itemStack) {
        this((short) slotNum, itemStack);
    }
}
