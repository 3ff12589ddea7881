/*
 * Registers an operator-only /martyr command whose two subcommands act for the calling player on
 * the level the command runs in. spawn builds an altar at once through the forced path, and reset
 * edits the saved anomaly state so the timed spawner may build another; each returns 1 on success
 * and 0 with a failure message.
 */
package com.pridedex.lidarvision;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Access to the martyr's altar: /martyr spawn raises it near your respawn
 * point (or where you stand), right now; /martyr reset lets the altar seek
 * you again.
 */
final class MartyrCommand {

    private MartyrCommand() {}

    static void register(RegisterCommandsEvent event) {
        // Permission level 2 on the root node gates both subcommands at once.
        event.getDispatcher().register(
                Commands.literal("martyr")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("spawn")
                                .executes(ctx -> spawn(ctx.getSource())))
                        .then(Commands.literal("reset")
                                .executes(ctx -> reset(ctx.getSource())))
        );
    }

    private static int spawn(CommandSourceStack src) {
        ServerPlayer player = src.getPlayer();
        if (player == null) {
            src.sendFailure(Component.literal("Only a player can call the martyr."));
            return 0;
        }
        // Null means no spot was found in two passes of 96 tries, or a block entity blocked the
        // build; a forced altar does not mark the player in martyrPlayers.
        BlockPos cross = MartyrAltarEvent.forceSpawn(src.getLevel(), player);
        if (cross == null) {
            src.sendFailure(Component.literal("The ground refuses the martyr's altar."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("The martyr rises at "
                + cross.getX() + ", " + cross.getY() + ", " + cross.getZ() + "."), false);
        return 1;
    }

    private static int reset(CommandSourceStack src) {
        ServerPlayer player = src.getPlayer();
        if (player == null) {
            src.sendFailure(Component.literal("Only a player can call the martyr."));
            return 0;
        }
        WorldAnomalyState state = WorldAnomalyState.get(src.getLevel());
        // Only the player's mark is removed: existing altars, their growth and their martyrs stay,
        // so a later eligible tick may build a second altar. setDirty makes the removal persist.
        state.martyrPlayers.remove(player.getUUID());
        state.setDirty();
        src.sendSuccess(() -> Component.literal("The martyr will find you again."), false);
        return 1;
    }
}
