/*
 * Holds one toolbar button's label, optional tooltip and click action.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

record ToolbarSpec(Component label, Component tip, Button.OnPress action) {
}
