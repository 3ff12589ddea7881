// Stand-in for Minecraft's net.minecraft.client.gui.screens.ReceivingLevelScreen; see README.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

// Only named by the mod (its checks skip while the level loads); the host never shows it.
public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() {
        super(Component.translatable("connect.joining"));
    }
}
