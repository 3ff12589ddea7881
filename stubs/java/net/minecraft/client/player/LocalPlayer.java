// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer; see README.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameType;

// The player at this client: moves from the movement keys and mouse (its position and rotation
// are what the server copies), shows messages on the HUD, and closes menus on both sides.
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, String name, UUID uuid) {
        super(level, name, uuid);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    // Movement keys become the walking input (ignored while a screen is open).
    @Override
    public void aiStep() {
        Options options = minecraft.options;
        boolean free = minecraft.screen == null;
        zza = free ? (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0) : 0;
        xxa = free ? (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0) : 0;
        setJumping(free && options.keyJump.isDown());
        setShiftKeyDown(free && options.keyShift.isDown());
        if (isShiftKeyDown()) {
            zza *= 0.3F;
            xxa *= 0.3F;
        }
        super.aiStep();
    }

    // Mouse movement in pixels: 0.15 degrees per pixel, pitch clamped to straight up/down.
    public void turn(double yaw, double pitch) {
        setYRot(getYRot() + (float) yaw * 0.15F);
        setXRot(Mth.clamp(getXRot() + (float) pitch * 0.15F, -90.0F, 90.0F));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChatMessages().add(message);
    }

    @Override
    public void closeContainer() {
        connection.sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }

    // Asks the server to open a mount's own inventory; the stand-in has no such mounts.
    public void sendOpenInventory() {
    }

    @Override
    public boolean isSpectator() {
        return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.CREATIVE;
    }
}
