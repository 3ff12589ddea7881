// Stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay; see README.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

// A loading overlay over everything; the stand-in never shows one.
public abstract class Overlay implements Renderable {
}
