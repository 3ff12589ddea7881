// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab; see README.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A creative inventory tab. Its display items are a plain list: the host fills it from what the
 * BuildCreativeModeTabContentsEvent for this tab accepted, in order.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
