// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode; see README.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

// The local player's actions: each runs on the client (prediction, client-side item code) and is
// then done by the server player, as the game's packets would make it.
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public GameType getPlayerMode() {
        return connection.serverPlayer().gameMode.getGameModeForPlayer();
    }

    // Only mounts with their own inventory have a server-controlled one; the stand-in has none.
    public boolean isServerControlledInventory() {
        return false;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        // A mismatched container id returns silently here, where Minecraft logs a warning; the
        // server menu is then clicked directly rather than through a click packet.
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, button, type, player);
        ServerPlayer server = connection.serverPlayer();
        if (server.containerMenu.containerId != containerId) return;
        server.containerMenu.clicked(slotId, button, type, server);
        server.containerMenu.broadcastChanges();
    }

    // A creative-inventory slot write (the creative screen's packet).
    public void handleCreativeModeItemAdd(ItemStack stack, int slotId) {
        if (!minecraft.player.isCreative()) return;
        ServerPlayer server = connection.serverPlayer();
        server.connection.handleSetCreativeModeSlot(new ServerboundSetCreativeModeSlotPacket(slotId, stack));
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = performUseItemOn(player, hand, hit);
        ServerPlayer server = connection.serverPlayer();
        server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        return result;
    }

    // The client half: the block first (unless sneaking with an item), then the item.
    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive()
                && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult withItem = state.useItemOn(stack.copy(), minecraft.level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(minecraft.level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        // There is no spectator check here or in interact, unlike Minecraft, which gives PASS for
        // a spectator before using the item or the entity.
        InteractionResult result = player.getItemInHand(hand).use(player.level(), player, hand).getResult();
        ServerPlayer server = connection.serverPlayer();
        server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result;
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        InteractionResult result = player.interactOn(target, hand);
        ServerPlayer server = connection.serverPlayer();
        Entity serverTarget = server.serverLevel().getEntity(target.getId());
        if (serverTarget != null) server.interactOn(serverTarget, hand);
        return result;
    }

    // A left click on a block hits it on both sides; the stand-in does not break blocks over time.
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        // Always returns true, skipping Minecraft's checks for restricted block actions and the
        // world border.
        minecraft.level.getBlockState(pos).attack(minecraft.level, pos, minecraft.player);
        ServerPlayer server = connection.serverPlayer();
        server.level().getBlockState(pos).attack(server.level(), pos, server);
        return true;
    }

    public void attack(Player player, Entity target) {
        ServerPlayer server = connection.serverPlayer();
        Entity serverTarget = server.serverLevel().getEntity(target.getId());
        if (serverTarget != null) server.attack(serverTarget);
        // Only the server player attacks here, while Minecraft also attacks on the client and
        // resets the ticker only for non-spectators.
        player.resetAttackStrengthTicker();
    }
}
